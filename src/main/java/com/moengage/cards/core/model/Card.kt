/*
 * Bundles one card's identifiers, category, template and metadata; as a data class, its equality
 * and hashing cover all five constructor fields.
 */
package com.moengage.cards.core.model

/**
 * Represents one individual card.
 */
data class Card(
    val id: Long,
    val cardId: String,
    val category: String,
    val template: Template,
    val metaData: MetaData,
) {
    /**
     * Replaces the generated toString, and quotes the two string fields.
     */
    override fun toString(): String {
        return "Card(id=$id, cardId='$cardId', category='$category', template=$template, " +
            "metaData=$metaData)"
    }
}
