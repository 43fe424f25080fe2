package com.moengage.cards.core.internal.model

import com.moengage.cards.core.model.CampaignState
import com.moengage.cards.core.model.VisibilityStatus
import org.json.JSONObject

/**
 * [id] : Id of the card entry
 * [cardId] : Card Id
 * [visibilityStatus] : Visibility status of the card
 * [category] : category of the card
 * [campaignPayload] : Campaign payload of the card
 * [isPinned] : Decides the pinned status of the campaign
 * [campaignState] : Campaign state of stored card
 * [deletionTime] : Time of deletion for the card
 * [isNewCard] : Flag whether the card is new
 * [isDeleted] : Flag to denote the card is deleted
 */
internal class CardEntity(
    val id: Long,
    val cardId: String,
    val visibilityStatus: VisibilityStatus,
    val category: String,
    val lastUpdatedTime: Long,
    val campaignPayload: JSONObject,
    val isPinned: Boolean,
    val campaignState: CampaignState,
    val deletionTime: Long,
    val isNewCard: Boolean,
    val isDeleted: Boolean,
    val priority: Int
) {
    /**
     * Lists every field, including the whole campaignPayload JSON, so the length of this string
     * grows with payload size. cardId and category are quoted so that empty or padded values stay
     * visible.
     */
    override fun toString(): String {
        return "CardEntity(id=$id, cardId='$cardId', visibilityStatus=$visibilityStatus, category='$category', lastUpdatedTime=$lastUpdatedTime, campaignPayload=$campaignPayload, isPinned=$isPinned, campaignState=$campaignState, deletionTime=$deletionTime, isNewCard=$isNewCard, isDeleted=$isDeleted, priority=$priority)"
    }
}
