package com.moengage.cards.core.model.enums

/**
 * What started a card sync; each has its own sync interval.
 */
enum class SyncType {
    APP_OPEN,
    INBOX_OPEN,
    PULL_TO_REFRESH
}
