/*
 * Carries a card's campaign state together with its display rules, an untyped key-value map and
 * the raw campaign JSON.
 */
package com.moengage.cards.core.model

import org.json.JSONObject

/**
 * Only isPinned and deletionTime can be reassigned here, but campaignState's own fields stay
 * mutable through this reference.
 */
class MetaData(
    var isPinned: Boolean,
    val campaignState: CampaignState,
    var deletionTime: Long,
    val displayControl: DisplayControl,
    val metaData: Map<String, Any>,
    val isNewCard: Boolean,
    val updatedTime: Long,
    val campaignPayload: JSONObject,
) {

    /**
     * campaignPayload is printed through JSONObject.toString, so the whole payload appears in the
     * output.
     */
    override fun toString(): String {
        return "MetaData(isPinned=$isPinned, campaignState=$campaignState, " +
            "deletionTime=$deletionTime, " +
            "displayControl=$displayControl, metaData=$metaData, isNewCard=$isNewCard, " +
            "updatedTime=$updatedTime, campaignPayload=$campaignPayload)"
    }
}
