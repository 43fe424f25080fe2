package com.moengage.plugin.base.cards.internal.model.events

/**
 * Events the cards plugin sends to the framework.
 */
enum class CardEventType {
    PULL_TO_REFRESH_SYNC,
    INBOX_OPEN_SYNC
}
