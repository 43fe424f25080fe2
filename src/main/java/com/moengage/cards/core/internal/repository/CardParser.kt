/*
 * Converts card campaigns between their server JSON form, the stored CardEntity, the CardMeta view
 * and the public Card model. Server JSON goes through cardDataFromResponse or cardDataFromJson
 * into CardPayload. From there, cardPayloadToEntity builds a new entity, or updateExistingCard
 * merges the payload into a saved one. Stored entities reach Card through cardMetaFromEntity and
 * then cardTemplateFromMeta. The list methods skip and log any item whose conversion returns null,
 * while the @Throws methods pass JSON errors to the caller. Unset times and limits are carried as
 * -1 throughout, and deletion times are derived from those values.
 */
package com.moengage.cards.core.internal.repository

import com.moengage.cards.core.internal.model.CardEntity
import com.moengage.cards.core.internal.model.CardMeta
import com.moengage.cards.core.internal.model.CardPayload
import com.moengage.cards.core.internal.model.GlobalCampaignState
import com.moengage.cards.core.model.CampaignState
import com.moengage.cards.core.model.Card
import com.moengage.cards.core.model.DisplayControl
import com.moengage.cards.core.model.MetaData
import com.moengage.cards.core.model.Showtime
import com.moengage.cards.core.model.Template
import com.moengage.cards.core.model.VisibilityStatus
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.utils.MoEUtils
import com.moengage.core.internal.utils.currentSeconds
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

internal class CardParser(private val logger: Logger) {

    private val tag: String = "CardsCore_2.0.2_CardParser"

    /**
     * Returns only the payloads that converted, so the output can be shorter than the input. A
     * failing payload is left out rather than aborting the batch.
     */
    fun cardPayloadToEntity(cardPayloadList: List<CardPayload>, uniqueId: String): List<CardEntity> {
        val parsedCardEntityList = mutableListOf<CardEntity>()
        cardPayloadList.forEach { cardPayload ->
            cardPayloadToEntity(cardPayload, uniqueId)?.let { parsedCardEntityList.add(it) }
        }
        return parsedCardEntityList
    }

    fun cardPayloadToEntity(cardPayload: CardPayload, uniqueId: String): CardEntity? {
        return try {
            // A card built here starts with no local shows, so its total counts only the server
            // shows of other ids. firstReceived falls back to now when the server value is -1,
            // which globalStateFromJson produces only when user_activity is absent.
            val cardCampaignState = CampaignState(
                localShowCount = 0,
                isClicked = cardPayload.globalCampaignState.isClicked,
                firstReceived = if (cardPayload.globalCampaignState.firstReceived != -1L) cardPayload.globalCampaignState.firstReceived else currentSeconds(),
                firstSeen = cardPayload.globalCampaignState.firstShown,
                totalShowCount = getTotalShowCount(0, cardPayload, uniqueId)
            )
            // A missing status or updated_at makes a getter throw, and an unknown status makes
            // valueOf throw; the catch below turns any of these into null. The entity gets id -1
            // here, whereas updateExistingCard carries over the saved card's id.
            CardEntity(
                id = -1,
                cardId = cardPayload.cardId,
                visibilityStatus = VisibilityStatus.valueOf(cardPayload.campaignPayload.getString("status").uppercase()),
                category = cardPayload.campaignPayload.optString("category", ""),
                lastUpdatedTime = cardPayload.campaignPayload.getLong("updated_at"),
                isPinned = cardPayload.displayControl.isPinned,
                campaignState = cardCampaignState,
                deletionTime = getDeletionTime(cardPayload.displayControl, cardPayload.globalCampaignState, cardCampaignState),
                isNewCard = true,
                isDeleted = false,
                campaignPayload = cardPayload.campaignPayload,
                priority = cardPayload.campaignPayload.optInt("priority", 0)
            )
        } catch (e: Exception) {
            logger.log(1, e) { "$tag cardDataToCardModel() : " }
            null
        }
    }

    /**
     * Picks one expiry rule in order: expireAt wins, then expireAfterDelivered added to the first
     * receive time, then expireAfterSeen added to the first seen time; -1 means no deletion time.
     * For example, expireAt -1, expireAfterDelivered 86400 and firstReceived 1000 give 87400.
     * Server times are preferred over the merged state, and an expire-after-seen card stays at -1
     * until a first seen time exists.
     */
    private fun getDeletionTime(
        displayControl: DisplayControl,
        globalCampaignState: GlobalCampaignState,
        campaignState: CampaignState
    ): Long {
        if (displayControl.expireAt == -1L && displayControl.expireAfterDelivered == -1L && displayControl.expireAfterSeen == -1L) {
            return -1
        } else if (displayControl.expireAt != -1L) {
            return displayControl.expireAt
        } else if (displayControl.expireAfterDelivered != -1L) {
            return if (globalCampaignState.firstReceived != -1L) {
                globalCampaignState.firstReceived + displayControl.expireAfterDelivered
            } else {
                campaignState.firstReceived + displayControl.expireAfterDelivered
            }
        } else if (displayControl.expireAfterSeen != -1L) {
            return if (globalCampaignState.firstShown != -1L) {
                globalCampaignState.firstShown + displayControl.expireAfterSeen
            } else if (campaignState.firstSeen != -1L) {
                campaignState.firstSeen + displayControl.expireAfterSeen
            } else return -1
        }
        return -1
    }


    /**
     * Merges a fresh server payload into a saved card. The id, local show count, isNewCard and
     * isDeleted come from the saved card, while status, category, priority, pinning and the
     * payload come from the server. Unlike cardPayloadToEntity nothing is caught here, so a
     * missing field or unknown status reaches the caller.
     */
    @Throws(JSONException::class)
    fun updateExistingCard(cardPayload: CardPayload, savedCard: CardEntity, uniqueId: String): CardEntity {
        // The server entry keyed by uniqueId is skipped, and the saved local count stands in for
        // it.
        val totalShowCount = getTotalShowCount(savedCard.campaignState.localShowCount, cardPayload, uniqueId)
        // A click on either side sticks. firstReceived keeps the saved value unless the server
        // sent a smaller one: saved 500 with server 300 gives 300, while saved 500 with server 700
        // or -1 keeps 500. firstSeen takes the server value only when it is set and earlier than
        // the saved one.
        val campaignState = CampaignState(
            localShowCount = savedCard.campaignState.localShowCount,
            isClicked = cardPayload.globalCampaignState.isClicked || savedCard.campaignState.isClicked,
            firstReceived = if (cardPayload.globalCampaignState.firstReceived == -1L || savedCard.campaignState.firstReceived < cardPayload.globalCampaignState.firstReceived) {
                savedCard.campaignState.firstReceived
            } else {
                cardPayload.globalCampaignState.firstReceived
            },
            firstSeen = if (cardPayload.globalCampaignState.firstShown != -1L && cardPayload.globalCampaignState.firstShown < savedCard.campaignState.firstSeen) {
                cardPayload.globalCampaignState.firstShown
            } else {
                savedCard.campaignState.firstSeen
            },
            totalShowCount = totalShowCount
        )

        // Once the merged state is clicked the card is unpinned, whatever is_pin says. The
        // deletion time is recomputed from the new display controls and the merged state.
        return CardEntity(
            id = savedCard.id,
            cardId = cardPayload.cardId,
            visibilityStatus = VisibilityStatus.valueOf(cardPayload.campaignPayload.getString("status").uppercase(Locale.ROOT)),
            category = cardPayload.campaignPayload.optString("category", ""),
            lastUpdatedTime = cardPayload.campaignPayload.getLong("updated_at"),
            isPinned = if (campaignState.isClicked) false else cardPayload.displayControl.isPinned,
            campaignState = campaignState,
            deletionTime = getDeletionTime(cardPayload.displayControl, cardPayload.globalCampaignState, campaignState),
            isNewCard = savedCard.isNewCard,
            isDeleted = savedCard.isDeleted,
            campaignPayload = cardPayload.campaignPayload,
            priority = cardPayload.campaignPayload.optInt("priority", 0)
        )
    }

    /**
     * Adds every server show count except the one keyed by uniqueId to localCount. For example,
     * localCount 2 with show counts {a: 3, b: 4} and uniqueId a gives 6. An empty map returns
     * localCount unchanged.
     */
    private fun getTotalShowCount(localCount: Long, cardPayload: CardPayload, uniqueId: String): Long {
        var totalShowCount = localCount
        cardPayload.globalCampaignState.showCounts.forEach {
            if (it.key != uniqueId) {
                totalShowCount += it.value
            }
        }
        return totalShowCount
    }

    /**
     * Keeps only metas that produced a Card; missing template_data or an unparsable template drops
     * that card.
     */
    fun cardTemplateFromMeta(cardMetaList: List<CardMeta>): List<Card> {
        val parsedCardList = mutableListOf<Card>()

        cardMetaList.forEach { cardMeta ->
            cardTemplateFromMeta(cardMeta)?.let {
                parsedCardList.add(it)
            }
        }

        return parsedCardList
    }

    @Suppress("UNCHECKED_CAST")
    private fun cardTemplateFromMeta(cardMeta: CardMeta): Card? {
        // A null template yields a null Card, the same outcome as an exception, so callers treat
        // both as a skipped card.
        return try {
            val templateData = cardMeta.campaignPayload.getJSONObject("template_data")
            getTemplateFromJson(templateData)?.let {
                Card(
                    id = cardMeta.id,
                    cardId = cardMeta.cardId,
                    category = cardMeta.category,
                    template = it,
                    metaData = MetaData(
                        cardMeta.isPinned,
                        cardMeta.campaignState,
                        cardMeta.deletionTime,
                        cardMeta.displayControl,
                        cardMeta.metaData,
                        cardMeta.isNewCard,
                        cardMeta.updatedTime,
                        cardMeta.campaignPayload
                    )
                )
            }
        } catch (e: Exception) {
            logger.log(1, e) { "$tag cardTemplateFromMeta() : " }
            null
        }
    }

    /**
     * An absent meta_data key gives an empty map, but a meta_data that is present and not an
     * object throws.
     */
    @Throws(JSONException::class)
    private fun metaDataFromCampaignPayload(campaignPayload: JSONObject): Map<String, Any> {
        if (!campaignPayload.has("meta_data")) {
            return emptyMap()
        }
        return MoEUtils.jsonToMap(campaignPayload.getJSONObject("meta_data"))
    }

    /**
     * Cards that fail in cardDataFromJson are skipped. An array element that is not a JSON object,
     * however, throws from getJSONObject and aborts the whole response.
     */
    @Throws(JSONException::class)
    internal fun cardDataFromResponse(cardsArray: JSONArray): List<CardPayload> {
        val parsedCardList = mutableListOf<CardPayload>()

        for (i in 0 until cardsArray.length()) {
            val cardJson = cardsArray.getJSONObject(i)
            cardDataFromJson(cardJson)?.let { parsedCardList.add(it) }
        }
        return parsedCardList
    }

    /**
     * Entities whose stored payload lacks display_controls, or has a malformed meta_data, are
     * dropped from the result.
     */
    fun cardMetaFromEntity(cardEntityList: List<CardEntity>): List<CardMeta> {
        val parsedCardList = mutableListOf<CardMeta>()

        cardEntityList.forEach { cardEntity ->
            cardMetaFromEntity(cardEntity)?.let { parsedCardList.add(it) }
        }
        return parsedCardList
    }

    private fun cardMetaFromEntity(cardEntity: CardEntity): CardMeta? {
        return try {

            // Display controls and meta data are parsed again from the stored campaign payload, so
            // that payload must still hold display_controls.
            CardMeta(
                id = cardEntity.id,
                cardId = cardEntity.cardId,
                category = cardEntity.category,
                isPinned = cardEntity.isPinned,
                campaignState = cardEntity.campaignState,
                deletionTime = cardEntity.deletionTime,
                displayControl = displayControlFromJson(cardEntity.campaignPayload.getJSONObject("display_controls")),
                metaData = metaDataFromCampaignPayload(cardEntity.campaignPayload),
                isNewCard = cardEntity.isNewCard,
                updatedTime = cardEntity.lastUpdatedTime,
                campaignPayload = cardEntity.campaignPayload,
            )
        } catch (e: Exception) {
            logger.log(1, e) { "$tag cardMetaFromCardModel() : " }
            null
        }
    }

    /**
     * id and display_controls are required, while user_activity is optional. The whole card JSON
     * is kept as the campaign payload, and later steps read status, updated_at, category, priority
     * and template_data from it.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun cardDataFromJson(cardJson: JSONObject): CardPayload? {

        return try {
            CardPayload(
                cardId = cardJson.getString("id"),
                globalCampaignState = globalStateFromJson(cardJson.optJSONObject("user_activity")),
                displayControl = displayControlFromJson(cardJson.getJSONObject("display_controls")),
                campaignPayload = cardJson
            )
        } catch (e: Exception) {
            logger.log(1, e) { "$tag cardDataFromJson() : " }
            null
        }
    }

    /**
     * Every missing limit defaults to -1, the unset value getDeletionTime checks for, and a
     * missing is_pin means not pinned.
     */
    @Throws(JSONException::class)
    internal fun displayControlFromJson(displayJson: JSONObject): DisplayControl {
        return DisplayControl(
            expireAt = displayJson.optLong("expire_at", -1),
            expireAfterSeen = displayJson.optLong("expire_after_seen", -1),
            expireAfterDelivered = displayJson.optLong("expire_after_delivered", -1),
            maxCount = displayJson.optLong("max_times_to_show", -1),
            isPinned = displayJson.optBoolean("is_pin", false),
            showtime = showTimeFromJson(displayJson.optJSONObject("show_time")),
        )
    }

    /**
     * No show_time gives a Showtime with both fields empty. When show_time is present, both
     * start_time and end_time must be there or a JSONException is thrown.
     */
    @Throws(JSONException::class)
    private fun showTimeFromJson(showTimeJson: JSONObject?): Showtime {
        if (showTimeJson == null) {
            return Showtime("", "")
        }
        return Showtime(
            showTimeJson.getString("start_time"),
            showTimeJson.getString("end_time"),
        )
    }

    /**
     * Without user_activity, both times are -1 and there are no shows or clicks. With
     * user_activity, a missing first_delivered defaults to the current time instead of -1.
     */
    private fun globalStateFromJson(activityJson: JSONObject?): GlobalCampaignState {
        if (activityJson == null) {
            return GlobalCampaignState(
                showCounts = emptyMap(),
                isClicked = false,
                firstShown = -1,
                firstReceived = -1
            )
        }
        return GlobalCampaignState(
            showCounts = activityJson.optJSONObject("show_count").jsonToMap(),
            isClicked = activityJson.optBoolean("is_clicked", false),
            firstShown = activityJson.optLong("first_seen", -1),
            firstReceived = activityJson.optLong("first_delivered", currentSeconds())
        )
    }

    /**
     * Reads every value as a Long. If a value cannot be read as one, the loop stops at that key
     * and only the entries read before it are returned, so which entries survive depends on key
     * order.
     */
    private fun JSONObject?.jsonToMap(): Map<String, Long> {

        if (this == null || this.length() == 0) {
            return HashMap()
        }

        val dataMap = HashMap<String, Long>(this.length())
        val  keysIterator = this.keys()

        try {
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                val value = getLong(key)
                dataMap[key] = value
            }
        } catch (e: Exception) {
            logger.log(1, e) {
                "${tag} jsonToMap() : "
            }
        }
        return dataMap
    }

    /**
     * Reads the serialised Card form, which uses a numeric id, card_id and a meta_data object. A
     * template that does not parse becomes a JSONException, so no partial Card is returned.
     */
    @Throws(JSONException::class)
    internal fun cardFromJson(cardPayload: JSONObject): Card {
        return getTemplateFromJson(cardPayload.getJSONObject("template_data"))?.let {
            Card(
                id = cardPayload.getLong("id"),
                cardId = cardPayload.getString("card_id"),
                category = cardPayload.optString("category", ""),
                template = it,
                metaData = metaDataFromJson(
                    cardPayload.getJSONObject("meta_data"),
                    logger
                )
            )
        } ?: throw JSONException("Error Parsing JSON payload")
    }

    /**
     * campaignState and display_controls are required. isPinned falls back to the parsed is_pin
     * value, and the other fields fall back to -1, false or an empty object.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(JSONException::class)
    private fun metaDataFromJson(jsonObject: JSONObject, logger: Logger): MetaData {
        // A second parser on the same logger does the display control parsing; besides the logger
        // it holds only its tag.
        val cardParser = CardParser(logger)
        val displayControl =
            cardParser.displayControlFromJson(jsonObject.getJSONObject("display_controls"))

        return MetaData(
            isPinned = jsonObject.optBoolean("isPinned", displayControl.isPinned),
            campaignState = campaignStateFromJson(jsonObject.getJSONObject("campaignState")),
            deletionTime = jsonObject.optLong("deletionTime", -1),
            metaData = MoEUtils.jsonToMap(jsonObject.optJSONObject("metaData") ?: JSONObject()),
            displayControl = displayControl,
            isNewCard = jsonObject.optBoolean("isNewCard", false),
            updatedTime = jsonObject.optLong("updated_at", -1),
            campaignPayload = jsonObject.optJSONObject("campaignPayload") ?: JSONObject()
        )
    }

    /**
     * Parsing is handed to TemplateParser, and both callers treat a null result as an unusable
     * card.
     */
    private fun getTemplateFromJson(templateJson: JSONObject): Template? {
        return TemplateParser(templateJson, logger).parse()
    }
}
