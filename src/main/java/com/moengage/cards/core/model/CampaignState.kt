/*
 * Holds a campaign's show counters, click flag and timestamps; every field except firstReceived is
 * mutable, so callers update this state in place.
 */
package com.moengage.cards.core.model

class CampaignState(
    var localShowCount: Long,
    var isClicked: Boolean,
    val firstReceived: Long,
    var firstSeen: Long,
    var totalShowCount: Long,
) {

    override fun toString(): String {
        return "CampaignState(localShowCount=$localShowCount, isClicked=$isClicked, " +
            "firstReceived=$firstReceived, firstSeen=$firstSeen, totalShowCount=$totalShowCount)"
    }
}
