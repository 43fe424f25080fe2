/*
 * Groups an account's cards with their category names and a shouldShowAllTab flag; every property
 * is read-only and set once at construction.
 */
package com.moengage.cards.core.model

import com.moengage.core.model.AccountMeta

class CardInfo(
    val accountMeta: AccountMeta,
    val categories: List<String>,
    val shouldShowAllTab: Boolean,
    val cards: List<Card>
) {

    override fun toString(): String {
        return "CardInfo(accountMeta=$accountMeta, categories=$categories, " +
            "shouldShowAllTab=$shouldShowAllTab, cards=$cards)"
    }
}
