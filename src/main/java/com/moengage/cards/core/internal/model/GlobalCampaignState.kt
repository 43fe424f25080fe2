package com.moengage.cards.core.internal.model

/**
 * Class to hold the global campaign state info
 *
 * [showCounts] : Show counts of the campaign
 * [isClicked] : Click status of the campaign
 * [firstShown] : First time of show of the campaign
 * [firstReceived] : First received time of the campaign
 */
internal class GlobalCampaignState(
    val showCounts: Map<String, Long>,
    val isClicked: Boolean,
    val firstShown: Long,
    val firstReceived: Long
)
