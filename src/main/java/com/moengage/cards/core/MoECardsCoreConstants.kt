/*
 * Defines shared string constants for the cards module: a log tag prefix, names given to
 * background jobs, and category and widget keys.
 */
package com.moengage.cards.core

internal object MoECardsCoreConstants {
    /**
     * CardController builds its own log tag by appending its class name to this prefix.
     */
    const val MODULE_TAG = "CardsCore_2.0.2_"
    const val SYNC_STATS_TASK = "CARDS_SYNC_STATS_TASK"
    const val SYNC_CARDS_TASK = "CARDS_SYNC_TASK"
    const val SYNC_DELETED_CARDS_TASK = "CARDS_SYNC_DELETED_CARDS_TASK"
    const val UPDATE_CAMPAIGN_STATE_TASK = "CARDS_UPDATE_CAMPAIGN_STATE_TASK"
    const val CARDS_SHOWN_TASK = "CARDS_SHOWN_TASK"
    const val FETCH_CARDS_JOB = "CARDS_FETCH_JOB"
    const val CARD_DELIVERY_TASK = "CARD_DELIVERY_TASK"
    const val CARDS_CATEGORY_ALL = "All"
    const val CATEGORY = "moe_card_category"
    const val WIDGET_ID = "moe_widget_id"
}
