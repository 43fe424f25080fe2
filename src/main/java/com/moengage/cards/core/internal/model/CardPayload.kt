package com.moengage.cards.core.internal.model

import com.moengage.cards.core.model.DisplayControl
import org.json.JSONObject

/**
 * Class to store the card payload
 * [cardId] : Card Id
 * [globalCampaignState] : Global campaign state for this card
 * [displayControl] : Display control associated with this card
 * [campaignPayload] : Campaign payload of the card
 */
internal class CardPayload(
    val cardId: String,
    val globalCampaignState: GlobalCampaignState,
    val displayControl: DisplayControl,
    val campaignPayload: JSONObject
)
