/*
 * Copies a card's category and its metadata entries into event Properties, so events carry the
 * card's context.
 */
package com.moengage.cards.core.internal

import com.moengage.cards.core.model.Card
import com.moengage.core.Properties

internal fun Card.addMetaToEventProperties(properties: Properties) {
    addMetaToEventProperties(this.metaData.metaData, this.category, properties)
}

internal fun addMetaToEventProperties(
    metadata: Map<String, Any>,
    category: String,
    properties: Properties
) {
    // The category is added first; a metadata entry keyed moe_card_category would be added after
    // it.
    properties.addAttribute("moe_card_category", category)
    metadata.forEach {
        properties.addAttribute(it.key, it.value)
    }
}
