/*
 * Connects string or JSON requests from a plugin bridge to the card operations of MoECardHelper,
 * and turns query results back into JSON strings. Each operation has two overloads. The String
 * overload rejects an empty payload, logs it, parses it into a JSONObject and hands it to the
 * JSONObject overload. That overload reads the instance metadata, and sometimes a data payload,
 * and calls MoECardHelper with the appId. Both levels catch every Throwable and log it, so
 * failures show up as null results, or as a null card callback on the main thread for fetchCards.
 * The only state shared outside this class is reached through PluginInstanceProvider, in
 * initialise and onFrameworkDetached.
 */
package com.moengage.plugin.base.cards

import android.content.Context
import com.moengage.cards.core.MoECardHelper
import com.moengage.cards.core.listener.CardAvailableListener
import com.moengage.core.LogLevel
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.logger.Logger
import com.moengage.plugin.base.cards.internal.CardSyncListener
import com.moengage.plugin.base.cards.internal.PluginInstanceProvider
import com.moengage.plugin.base.cards.internal.getLogger
import com.moengage.plugin.base.cards.internal.model.events.CardEventType
import com.moengage.plugin.base.internal.instanceMetaFromJson
import com.moengage.plugin.base.cards.internal.cardsCategoriesToJson
import com.moengage.plugin.base.cards.internal.dataPayloadFromJson
import com.moengage.plugin.base.cards.internal.cardListFromJson
import com.moengage.plugin.base.cards.internal.cardModelFromJson
import com.moengage.plugin.base.cards.internal.cardInfoToJson
import com.moengage.plugin.base.cards.internal.isAllCategoryEnabledToJson
import com.moengage.plugin.base.cards.internal.newCardCountToJson
import com.moengage.plugin.base.cards.internal.unClickedCardsCountToJson
import com.moengage.plugin.base.cards.internal.cardsForCategoryToJson
import org.json.JSONObject

/**
 * Holds no state except the log tag. Every call takes what it needs from its arguments, so any
 * instance behaves the same as any other.
 */
class CardsPluginHelper {

    /**
     * Put at the start of every log message from this class, so its lines can be filtered together
     * in the log output.
     */
    private val tag = "MoECardsPlugin2.0.0_CardsPluginHelper"

    /**
     * Initialises the Cards Plugin SDK
     * @param initialisePayload Payload containing information required to initialise the plugin
     */
    fun initialise(initialisePayload: String) {
        // The catch below covers both a malformed payload and any failure during the delegated
        // call, so no exception reaches the bridge caller.
        try {
            // isBlank rejects both "" and whitespace-only text such as "  " before parsing, and
            // the method returns without notifying anything.
            if (initialisePayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag initialise() : Payload empty." }
                return
            }
            getLogger().log { "$tag initialise() : Initialize Cards initialisePayload : $initialisePayload" }

            // The JSONObject constructor throws JSONException on text that is not a JSON object,
            // for example "[1]" or "abc"; the catch below logs it.
            val json = JSONObject(initialisePayload)
            initialise(json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag initialise() : " }
        }
    }

    /**
     * Unlike the other operations, this one does not call MoECardHelper. It only tells the per-app
     * event handler that its instance was initialised.
     */
    fun initialise(initialiseJson: JSONObject) {
        try {
            getLogger().log { "$tag initialise() : Initialize Cards initialiseJson : $initialiseJson" }

            // The instance metadata supplies the appId. Every operation in this class finds its
            // target instance through this same lookup.
            val instanceMeta = initialiseJson.instanceMetaFromJson()
            // Handlers are looked up by appId, so initialising one appId notifies only the handler
            // for that appId.
            PluginInstanceProvider.getCardsEventHandlerForInstance(instanceMeta.appId)
                .onInstanceInitialised()
        } catch (t: Throwable) {
            // The JSON overload catches its own failures as well, so a caller that passes a
            // JSONObject directly also never sees an exception.
            getLogger().log(LogLevel.ERROR, t) { "$tag initialise() : " }
        }
    }

    /**
     * Initiates the card sync
     * @param context Application/Activity context
     * @param refreshCardsPayload Payload containing information required for the operation
     */
    fun refreshCards(context: Context, refreshCardsPayload: String) {
        try {
            // This check uses isEmpty, so a whitespace-only payload gets past it. JSONObject then
            // throws on that text, and the catch below logs the failure instead of the
            // empty-payload message.
            if (refreshCardsPayload.isEmpty()) {
                getLogger().log(LogLevel.ERROR) { "$tag refreshCards() : Payload empty." }
                return
            }
            getLogger().log { "$tag refreshCards() : Refresh Cards refreshCardsPayload : $refreshCardsPayload" }
            val json = JSONObject(refreshCardsPayload)
            refreshCards(context, json)
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag refreshCards() : " }
        }
    }

    /**
     * The CardSyncListener is tagged PULL_TO_REFRESH_SYNC and carries the appId. Any sync result
     * it receives is therefore reported as a pull-to-refresh for the instance that asked, not as
     * the inbox-open sync used in onCardSectionLoaded.
     */
    fun refreshCards(context: Context, refreshCardsJson: JSONObject) {
        try {
            getLogger().log { "$tag refreshCards() : Refresh Cards refreshCardsJson : $refreshCardsJson" }
            val instanceMeta = refreshCardsJson.instanceMetaFromJson()
            // The appId is passed twice, once to pick the instance and once inside the listener.
            // Both must come from the same instanceMeta so the result is routed back to the
            // requesting instance.
            MoECardHelper.refreshCards(
                context,
                instanceMeta.appId,
                CardSyncListener(
                    instanceMeta.appId,
                    CardEventType.PULL_TO_REFRESH_SYNC
                )
            )
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag refreshCards() : " }
        }
    }

    /**
     * Notifies the core module wrt currently active screen [context].
     * Must be called when any card section is loaded.
     * @param context Application/Activity context
     * @param onCardsLoadedPayload Payload containing information required for the operation
     */
    fun onCardSectionLoaded(context: Context, onCardsLoadedPayload: String) {
        try {
            // As in refreshCards, isEmpty lets whitespace-only text through to the parser, which
            // fails and is logged by the catch.
            if (onCardsLoadedPayload.isEmpty()) {
                getLogger().log(LogLevel.ERROR) { "$tag onCardSectionLoaded() : Payload empty." }
                return
            }
            getLogger().log { "$tag onCardSectionLoaded() : On Inbox Open Payload onCardsLoadedPayload:$onCardsLoadedPayload" }
            val json = JSONObject(onCardsLoadedPayload)
            onCardSectionLoaded(context, json)
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag onCardSectionLoaded() : " }
        }
    }

    /**
     * Passes a CardSyncListener tagged INBOX_OPEN_SYNC, so any sync result delivered through it is
     * reported as an inbox-open sync for this appId.
     */
    fun onCardSectionLoaded(context: Context, onCardsLoadedJson: JSONObject) {
        try {
            getLogger().log { "$tag onCardSectionLoaded() : On Inbox Open Payload onCardsLoadedJson:$onCardsLoadedJson" }
            val instanceMeta = onCardsLoadedJson.instanceMetaFromJson()
            MoECardHelper.onCardSectionLoaded(
                context,
                instanceMeta.appId,
                CardSyncListener(
                    instanceMeta.appId,
                    CardEventType.INBOX_OPEN_SYNC
                )
            )
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag onCardSectionLoaded() : " }
        }
    }

    /**
     * Notifies the core module wrt currently active screen [context].
     * Must be called when any card section is unloaded/closed.
     * @param context Application/Activity context
     * @param onCardsUnLoadedPayload Payload containing information required for the operation
     */
    fun onCardSectionUnLoaded(context: Context, onCardsUnLoadedPayload: String) {
        try {
            // isBlank here, so whitespace-only text is rejected with the empty-payload message and
            // never parsed.
            if (onCardsUnLoadedPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag onCardSectionUnLoaded() : Payload empty." }
                return
            }
            getLogger().log { "$tag onCardSectionUnLoaded() : On Inbox Close onCardsUnLoadedPayload:$onCardsUnLoadedPayload" }
            val json = JSONObject(onCardsUnLoadedPayload)
            onCardSectionUnLoaded(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag onCardSectionUnLoaded() : " }
        }
    }

    /**
     * Private, so the String overload is the only public way to signal unloading. No listener is
     * passed, because there is no result to report back.
     */
    private fun onCardSectionUnLoaded(context: Context, onCardsUnLoadedJson: JSONObject) {
        try {
            getLogger().log { "$tag onCardSectionUnLoaded() : On Inbox Close onCardsUnLoadedJson:$onCardsUnLoadedJson" }
            val instanceMeta = onCardsUnLoadedJson.instanceMetaFromJson()
            MoECardHelper.onCardSectionUnloaded(context, instanceMeta.appId)
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag onCardSectionUnLoaded() : " }
        }
    }

    /**
     * @param context Application/Activity context
     * @param categoriesPayload Payload containing information required for the operation
     * @return Card categories as a string.
     */
    fun getCardsCategories(context: Context, categoriesPayload: String): String? {
        // Returns whatever the JSON overload returns, including its null on failure. Callers
        // therefore see null both for a blank payload and for any error.
        try {
            if (categoriesPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag getCardsCategories() : Payload empty." }
                return null
            }
            getLogger().log { "$tag getCardsCategories() : Get Cards Categories categoriesPayload:$categoriesPayload" }
            val json = JSONObject(categoriesPayload)
            return getCardsCategories(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag getCardsCategories() : " }
        }
        // Reached only when the catch above has run.
        return null
    }

    /**
     * The categories are serialised together with instanceMeta, so the response string carries the
     * instance metadata alongside the category data.
     */
    fun getCardsCategories(context: Context, categoriesJson: JSONObject): String? {
        try {
            getLogger().log { "$tag getCardsCategories() : Get Cards Categories categoriesJson:$categoriesJson" }
            val instanceMeta = categoriesJson.instanceMetaFromJson()
            val cardCategories = MoECardHelper.getCardCategories(context, instanceMeta.appId)
            // The JSON is turned into a String because the bridge carries text rather than
            // JSONObject instances.
            return cardCategories.cardsCategoriesToJson(instanceMeta).toString()
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag getCardsCategories() : " }
        }
        return null
    }

    /**
     * @param context Application/Activity context
     * @param cardsForCategoryPayload Payload containing information required for the operation
     * @return Cards for the given category as a string.
     */
    fun getCardsForCategory(context: Context, cardsForCategoryPayload: String): String? {
        try {
            // A blank payload gives null, the same result as a failed lookup, so callers cannot
            // tell the two apart.
            if (cardsForCategoryPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag getCardsForCategory() : Payload empty." }
                return null
            }
            getLogger().log { "$tag getCardsForCategory() : Get Cards for given Category cardsForCategoryPayload:$cardsForCategoryPayload" }
            val json = JSONObject(cardsForCategoryPayload)
            return getCardsForCategory(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag getCardsForCategory() : " }
        }
        return null
    }

    fun getCardsForCategory(context: Context, cardsForCategoryJson: JSONObject): String? {
        try {
            getLogger().log { "$tag getCardsForCategory() : Get Cards for given Category cardsForCategoryJson:$cardsForCategoryJson" }
            val instanceMeta = cardsForCategoryJson.instanceMetaFromJson()
            // The category is read from the "category" key of the data payload, as in
            // {"category":"Promotions"}. getString throws if the key is missing or null, which
            // ends in the catch and a null result.
            val category = cardsForCategoryJson.dataPayloadFromJson().getString("category")
            val cards = MoECardHelper.getCardsForCategory(context, category, instanceMeta.appId)
            // The requested category is passed back into the response next to the cards, so the
            // receiver can match the reply to its request.
            return cardsForCategoryToJson(instanceMeta, cards, category).toString()
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag getCardsForCategory() : " }
        }
        return null
    }

    /**
     * @param context Application/Activity context
     * @param cardsInfoPayload Payload containing information required for the operation
     * @return Card Section data as a string
     */
    fun getCardsInfo(context: Context, cardsInfoPayload: String): String? {
        try {
            if (cardsInfoPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag getCardsInfo() Payload empty." }
                return null
            }
            getLogger().log { "$tag getCardsInfo() : Get Cards Info  cardsInfoPayload:$cardsInfoPayload" }
            val json = JSONObject(cardsInfoPayload)
            return getCardsInfo(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag getCardsInfo() : " }
        }
        return null
    }

    /**
     * Reads the whole card-section data for the appId in one call and serialises it with the
     * instance metadata.
     */
    fun getCardsInfo(context: Context, cardsInfoJson: JSONObject): String? {
        try {
            getLogger().log { "$tag getCardsInfo() : Get Cards Info  cardsInfoJson:$cardsInfoJson" }
            val instanceMeta = cardsInfoJson.instanceMetaFromJson()
            val cardsData = MoECardHelper.getCardsInfo(context, instanceMeta.appId)
            return cardsData.cardInfoToJson(instanceMeta).toString()
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag getCardsData() " }
        }
        return null
    }

    /**
     * Deletes a list of cards available for current app
     * @param context Application/Activity context
     * @param deleteCardsPayload Payload containing information required for the operation
     */
    fun deleteCards(context: Context, deleteCardsPayload: String) {
        try {
            if (deleteCardsPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag deleteCards() Payload empty." }
                return
            }
            getLogger().log { "$tag deleteCards() : Delete List of Cards  deleteCardsPayload:$deleteCardsPayload" }
            val json = JSONObject(deleteCardsPayload)
            deleteCards(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag deleteCards() : " }
        }
    }

    /**
     * Both levels log failures through the static Logger.print rather than the instance from
     * getLogger().
     */
    fun deleteCards(context: Context, deleteCardsJson: JSONObject) {
        try {
            getLogger().log { "$tag deleteCards() : Delete List of Cards  deleteCardsJson:$deleteCardsJson" }
            val instanceMeta = deleteCardsJson.instanceMetaFromJson()
            // The list of cards to delete is parsed from the data payload. If parsing fails,
            // MoECardHelper.deleteCards is never called, so no card is removed.
            val cards = deleteCardsJson.dataPayloadFromJson().cardListFromJson()
            MoECardHelper.deleteCards(context, cards, instanceMeta.appId)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag deleteCards() : " }
        }
    }

    /**
     * @param context Application/Activity context
     * @param allCategoryPayload Payload containing information required for the operation
     * @return Denotes whether the all category is enabled or not
     */
    fun isAllCategoryEnabled(context: Context, allCategoryPayload: String): String? {
        try {
            if (allCategoryPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag isAllCategoryEnabled() Payload empty." }
                return null
            }
            getLogger().log { "$tag isAllCategoryEnabled() : Is All Category Enabled for Cards  allCategoryPayload:$allCategoryPayload" }
            val json = JSONObject(allCategoryPayload)
            return isAllCategoryEnabled(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag isAllCategoryEnabled() : " }
        }
        return null
    }

    /**
     * Returns the flag as a JSON string built with instanceMeta rather than as a raw Boolean,
     * keeping the same string-or-null contract as the other query methods.
     */
    fun isAllCategoryEnabled(context: Context, allCategoryJson: JSONObject): String? {
        try {
            getLogger().log { "$tag isAllCategoryEnabled() : Is All Category Enabled for Cards  allCategoryJson:$allCategoryJson" }
            val instanceMeta = allCategoryJson.instanceMetaFromJson()
            val isAllCategoryEnabled =
                MoECardHelper.isAllCategoryEnabled(context, instanceMeta.appId)
            return isAllCategoryEnabled.isAllCategoryEnabledToJson(instanceMeta).toString()
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag isAllCategoryEnabled() " }
        }
        return null
    }

    /**
     * An api to notify about the card being clicked
     * @param context Application/Activity context
     * @param cardClickedPayload Payload containing information required for the operation
     */
    fun cardClicked(context: Context, cardClickedPayload: String) {
        try {
            if (cardClickedPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag cardClicked() Payload empty." }
                return
            }
            getLogger().log { "$tag cardClicked() : Notify Card Clicked  cardClickedPayload:$cardClickedPayload" }
            val json = JSONObject(cardClickedPayload)
            cardClicked(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag cardClicked() : " }
        }
    }

    /**
     * Needs both a widget id and a card in the data payload. If either is missing, the click is
     * not reported and only a log entry remains.
     */
    fun cardClicked(context: Context, cardClickedJson: JSONObject) {
        try {
            getLogger().log { "$tag cardClicked() : Notify Card Clicked  cardClickedJson:$cardClickedJson" }
            val instanceMeta = cardClickedJson.instanceMetaFromJson()
            cardClickedJson.dataPayloadFromJson()
                .let { payload ->
                    val widgetId = payload.getInt("widgetId")
                    // The card arrives as a nested JSON object under "card" and is converted to a
                    // card model before being passed on.
                    val card = payload.getJSONObject("card").cardModelFromJson()
                    MoECardHelper.cardClicked(context, card, widgetId, instanceMeta.appId)
                }
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag cardClicked() " }
        }
    }

    /**
     * An api to notify about the cards being delivered.
     * @param context Application/Activity context
     * @param cardDeliveredPayload Payload containing information required for the operation
     */
    fun cardDelivered(context: Context, cardDeliveredPayload: String) {
        try {
            if (cardDeliveredPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag cardDelivered() Payload empty." }
                return
            }
            getLogger().log { "$tag cardDelivered() : Notify Card Delivered  cardDeliveredPayload:$cardDeliveredPayload" }
            val json = JSONObject(cardDeliveredPayload)
            cardDelivered(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag cardDelivered() : " }
        }
    }

    /**
     * Only the appId is passed on. The delivery notice is for the instance as a whole, not for
     * particular cards.
     */
    fun cardDelivered(context: Context, cardDeliveredJson: JSONObject) {
        try {
            getLogger().log { "$tag cardDelivered() : Notify Card Delivered  cardDeliveredJson:$cardDeliveredJson" }
            val instanceMeta = cardDeliveredJson.instanceMetaFromJson()
            MoECardHelper.cardDelivered(context, instanceMeta.appId)
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag cardDelivered() " }
        }
    }

    /**
     * Fetches the latest cards and passes them to [cardAvailableListener]; on failure the listener
     * receives null.
     * @param context Application/Activity context
     * @param fetchCardsPayload Payload containing information required for the operation
     * @param cardAvailableListener A listener for handling card sync request success and failure
     */
    fun fetchCards(
        context: Context,
        fetchCardsPayload: String,
        cardAvailableListener: CardAvailableListener
    ) {
        // On every early exit and failure this method posts null to cardAvailableListener, so a
        // caller waiting for the callback always gets a reply. On success the listener is handed
        // on to the JSON overload instead.
        try {
            if (fetchCardsPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag fetchCards() Payload empty." }
                // The null result is posted to the main thread rather than called directly. The
                // listener therefore runs after this method has returned, on the same thread it
                // would use for a real result.
                GlobalResources.mainThread.post {
                    cardAvailableListener.onCardAvailable(null)
                }
                return
            }
            getLogger().log { "$tag fetchCards() : Fetch Latest Cards fetchCardsPayload:$fetchCardsPayload" }
            val json = JSONObject(fetchCardsPayload)
            fetchCards(context, json, cardAvailableListener)
        } catch (t: Throwable) {
            // Posting null here covers parse errors only. The JSON overload catches its own
            // failures and posts null itself, so this catch does not run for those.
            GlobalResources.mainThread.post {
                cardAvailableListener.onCardAvailable(null)
            }
            Logger.print(LogLevel.ERROR, t) { "$tag fetchCards() : " }
        }
    }

    /**
     * On success the listener goes unchanged to MoECardHelper.fetchCards, which is then
     * responsible for delivering the cards.
     */
    fun fetchCards(
        context: Context,
        fetchCardsJson: JSONObject,
        cardAvailableListener: CardAvailableListener
    ) {
        try {
            getLogger().log { "$tag fetchCards() : Fetch Latest Cards fetchCardsJson:$fetchCardsJson" }
            val instanceMeta = fetchCardsJson.instanceMetaFromJson()
            MoECardHelper.fetchCards(context, instanceMeta.appId, cardAvailableListener)
        } catch (t: Throwable) {
            // The null callback is posted before logging, so the listener is still queued even if
            // logging fails.
            GlobalResources.mainThread.post {
                cardAvailableListener.onCardAvailable(null)
            }
            getLogger().log(LogLevel.ERROR, t) { "$tag fetchCards() : " }
        }
    }

    /**
     * Calculates the count of new cards
     * @param context Application/Activity context
     * @param newCardsCountPayload Payload containing information required for the operation
     */
    fun getNewCardsCount(context: Context, newCardsCountPayload: String): String? {
        try {
            if (newCardsCountPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag getNewCardsCount() Payload empty." }
                return null
            }
            getLogger().log { "$tag getNewCardsCount() : Fetch New cards Count newCardsCountPayload:$newCardsCountPayload" }
            val json = JSONObject(newCardsCountPayload)
            return getNewCardsCount(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag getNewCardsCount() : " }
        }
        return null
    }

    /**
     * Returns the count as a JSON string with the instance metadata, or null if reading or
     * serialising fails.
     */
    fun getNewCardsCount(context: Context, newCardsCountJson: JSONObject): String? {
        try {
            getLogger().log { "$tag getNewCardsCount() : Fetch New cards Count newCardsCountJson:$newCardsCountJson" }
            val instanceMeta = newCardsCountJson.instanceMetaFromJson()
            val newCardCount = MoECardHelper.getNewCardCount(context, instanceMeta.appId)
            // A null result from getNewCardCount is reported as 0 rather than as an error. For
            // example, no count object gives 0L, which is then serialised with instanceMeta.
            return (newCardCount?.count ?: 0L).newCardCountToJson(instanceMeta).toString()
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag getNewCardsCount() " }
        }
        return null
    }

    /**
     * Returns the count of un-clicked cards
     * @param context Application/Activity context
     * @param unClickedCountPayload Payload containing information required for the operation
     */
    fun getUnClickedCardsCount(context: Context, unClickedCountPayload: String): String? {
        try {
            if (unClickedCountPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag getUnClickedCardsCount() : Payload empty." }
                return null
            }
            getLogger().log { "$tag getUnClickedCardsCount() : Fetch UnClicked cards Count unClickedCountPayload:$unClickedCountPayload" }
            val json = JSONObject(unClickedCountPayload)
            return getUnClickedCardsCount(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag getUnClickedCardsCount() : " }
        }
        return null
    }

    /**
     * Same shape as getNewCardsCount, but reads the count of cards not yet clicked.
     */
    fun getUnClickedCardsCount(
        context: Context,
        unClickedCountJson: JSONObject
    ): String? {
        try {
            getLogger().log { "$tag getUnClickedCardsCount() : Fetch UnClicked cards Count unClickedCountJson:$unClickedCountJson" }
            val instanceMeta = unClickedCountJson.instanceMetaFromJson()
            val unClickedCard = MoECardHelper.getUnClickedCardCount(context, instanceMeta.appId)
            // A null count is reported as 0L, so the receiver always gets a number whenever the
            // call itself succeeds.
            return (unClickedCard?.count ?: 0L).unClickedCardsCountToJson(instanceMeta).toString()
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag getUnClickedCardsCount() : " }
        }
        return null
    }

    /**
     * An api to notify about the card being shown
     * @param context Application/Activity context
     * @param cardShownPayload Payload containing information required for the operation
     */
    fun cardShown(context: Context, cardShownPayload: String) {
        try {
            if (cardShownPayload.isBlank()) {
                getLogger().log(LogLevel.ERROR) { "$tag cardShown() : Payload empty." }
                return
            }
            getLogger().log { "$tag cardShown() : Notify Card Shown cardShownPayload:$cardShownPayload" }
            val json = JSONObject(cardShownPayload)
            cardShown(context, json)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag cardShown() : " }
        }
    }

    /**
     * Reports a single card as shown. The card is taken from the "card" object of the data
     * payload, as in cardClicked, but no widget id is needed.
     */
    fun cardShown(context: Context, cardShownJson: JSONObject) {
        try {
            getLogger().log { "$tag cardShown() : Notify Card Shown cardShownJson:$cardShownJson" }
            val instanceMeta = cardShownJson.instanceMetaFromJson()
            // getJSONObject throws if "card" is missing or is not an object. In that case the
            // impression is not reported and only logged.
            val card =
                cardShownJson.dataPayloadFromJson().getJSONObject("card").cardModelFromJson()
            MoECardHelper.cardShown(context, card, instanceMeta.appId)
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag cardShown() : " }
        }
    }

    // Lifecycle methods

    /**
     * Informs plugin that the framework instance has been detached
     */
    fun onFrameworkDetached() {
        // Takes no payload and acts on every instance at once, not on a single appId.
        try {
            // Walks every entry cached in PluginInstanceProvider.callbackCache and passes each
            // entry's key to its value's onFrameworkDetached. Every callback registered there is
            // told about the detach together with its own key.
            PluginInstanceProvider.callbackCache.forEach { entry ->
                entry.value.onFrameworkDetached(entry.key)
            }
        } catch (t: Throwable) {
            getLogger().log(LogLevel.ERROR, t) { "$tag onFrameworkDetached() " }
        }
    }
}
