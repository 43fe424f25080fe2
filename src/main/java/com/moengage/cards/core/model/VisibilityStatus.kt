package com.moengage.cards.core.model

/**
 * Server status of a card; only active cards are shown.
 */
enum class VisibilityStatus {
    ACTIVE,
    INACTIVE
}
