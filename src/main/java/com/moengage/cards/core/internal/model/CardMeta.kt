package com.moengage.cards.core.internal.model

import com.moengage.cards.core.model.CampaignState
import com.moengage.cards.core.model.DisplayControl
import org.json.JSONObject

/**
 * [id] : Id of the card entry
 * [cardId] : Card Id
 * [category] : category of the card
 * [isPinned] : Decides the pinned status of the campaign
 * [campaignState] : Campaign state of the card
 * [deletionTime] : Time of deletion for the card
 * [displayControl] : Display Control config of the card
 * [metaData] : MetaData of the card
 * [isNewCard] : Flag whether the card is new or not
 * [updatedTime] : Last updated time of the card
 * [campaignPayload] : Campaign payload of the card
 */
internal class CardMeta(
    val id: Long,
    val cardId: String,
    val category: String,
    val isPinned: Boolean,
    val campaignState: CampaignState,
    val deletionTime: Long,
    val displayControl: DisplayControl,
    val metaData: Map<String, Any>,
    val isNewCard: Boolean,
    val updatedTime: Long,
    val campaignPayload: JSONObject
) {
    /**
     * Includes the full campaignPayload, metaData map and displayControl, so the output can be
     * long. cardId and category are quoted so that empty values stand out.
     */
    override fun toString(): String {
        return "CardMeta(id=$id, cardId='$cardId', category='$category', isPinned=$isPinned, campaignState=$campaignState, deletionTime=$deletionTime, displayControl=$displayControl, metaData=$metaData, isNewCard=$isNewCard, updatedTime=$updatedTime, campaignPayload=$campaignPayload)"
    }
}
