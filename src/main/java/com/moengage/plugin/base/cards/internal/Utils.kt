package com.moengage.plugin.base.cards.internal

import com.moengage.cards.core.internal.cardFromJson
import com.moengage.cards.core.internal.repository.campaignStateToJson
import com.moengage.cards.core.model.Card
import com.moengage.cards.core.model.CardData
import com.moengage.cards.core.model.CardInfo
import com.moengage.plugin.base.internal.InstanceMeta
import com.moengage.plugin.base.internal.instanceMetaToJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every plugin result is {"accountMeta": {"appId": ...}, "data": {...}}, the shape of its request.
 */
internal fun payloadToJson(instanceMeta: InstanceMeta, data: JSONObject): JSONObject =
    JSONObject().put("accountMeta", instanceMetaToJson(instanceMeta)).put("data", data)

internal fun JSONObject.dataPayloadFromJson(): JSONObject = getJSONObject("data")

internal fun List<String>.cardsCategoriesToJson(instanceMeta: InstanceMeta): JSONObject =
    payloadToJson(instanceMeta, JSONObject().put("categories", JSONArray(this)))

internal fun cardsForCategoryToJson(instanceMeta: InstanceMeta, cards: CardData?, category: String): JSONObject =
    payloadToJson(
        instanceMeta,
        JSONObject().put("category", category).put("cards", cardListToJson(cards?.cards ?: emptyList()))
    )

internal fun CardInfo?.cardInfoToJson(instanceMeta: InstanceMeta): JSONObject =
    payloadToJson(
        instanceMeta,
        JSONObject().put("categories", JSONArray(this?.categories ?: emptyList<String>()))
            .put("shouldShowAllTab", this?.shouldShowAllTab ?: false)
            .put("cards", cardListToJson(this?.cards ?: emptyList()))
    )

internal fun Boolean.isAllCategoryEnabledToJson(instanceMeta: InstanceMeta): JSONObject =
    payloadToJson(instanceMeta, JSONObject().put("isAllCategoryEnabled", this))

internal fun Long.newCardCountToJson(instanceMeta: InstanceMeta): JSONObject =
    payloadToJson(instanceMeta, JSONObject().put("newCardsCount", this))

internal fun Long.unClickedCardsCountToJson(instanceMeta: InstanceMeta): JSONObject =
    payloadToJson(instanceMeta, JSONObject().put("unClickedCardsCount", this))

internal fun JSONObject.cardModelFromJson(): Card = cardFromJson(this, getLogger())

internal fun JSONObject.cardListFromJson(): List<Card> {
    val cards = getJSONArray("cards")
    return (0 until cards.length()).map { cards.getJSONObject(it).cardModelFromJson() }
}

private fun cardListToJson(cards: List<Card>): JSONArray = JSONArray(cards.map { cardToJson(it) })

/**
 * Writes the keys that cardFromJson reads back; the template and display controls keep the
 * server's shape from the card's campaign payload.
 */
private fun cardToJson(card: Card): JSONObject {
    val campaignPayload = card.metaData.campaignPayload
    return JSONObject()
        .put("id", card.id)
        .put("card_id", card.cardId)
        .put("category", card.category)
        .put("template_data", campaignPayload.getJSONObject("template_data"))
        .put(
            "meta_data", JSONObject()
                .put("display_controls", campaignPayload.getJSONObject("display_controls"))
                .put("isPinned", card.metaData.isPinned)
                .put("campaignState", campaignStateToJson(card.metaData.campaignState))
                .put("deletionTime", card.metaData.deletionTime)
                .put("metaData", JSONObject(card.metaData.metaData))
                .put("isNewCard", card.metaData.isNewCard)
                .put("updated_at", card.metaData.updatedTime)
                .put("campaignPayload", campaignPayload)
        )
}
