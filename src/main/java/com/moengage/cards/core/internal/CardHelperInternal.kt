package com.moengage.cards.core.internal

import android.content.Context
import com.moengage.cards.core.internal.repository.CardParser
import com.moengage.cards.core.listener.CardAvailableListener
import com.moengage.cards.core.listener.NewCardCountAvailableListener
import com.moengage.cards.core.listener.SyncCompleteListener
import com.moengage.cards.core.listener.UnClickedCountListener
import com.moengage.cards.core.model.Card
import com.moengage.cards.core.model.CardData
import com.moengage.cards.core.model.CardInfo
import com.moengage.cards.core.model.NewCardCountData
import com.moengage.cards.core.model.UnClickedCountData
import com.moengage.cards.core.model.enums.SyncType
import com.moengage.core.LogLevel
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.accountMetaForInstance
import org.json.JSONException

/**
 * Entry points for the cards feature, scoped to one SdkInstance. Most methods catch and log their
 * own failures, but trackCardDelivered, cardShown, onCardSectionLoaded, refreshCards and
 * getCardInfo let exceptions reach the caller.
 */
internal class CardHelperInternal {

    private val tag = "CardsCore_2.0.2_CardHelperInternal"

    /**
     * API to return unClickedCount (no. of cards the user has not clicked)
     * NOTE:- This method will post callback on the UI(main) thread.
     * @param context Context
     * @param listener UnClickedCountListener
     */
    fun getUnClickedCardCountAsync(
        context: Context,
        sdkInstance: SdkInstance,
        listener: UnClickedCountListener
    ) {
        try {
            sdkInstance.logger.log {
                "$tag getUnClickedCardCountAsync() : Will get un-clicked card count and provide callback."
            }
            // The count is read on the SDK worker thread because the database read blocks. The
            // outer try only guards logging and task submission.
            sdkInstance.taskHandler.submitRunnable {
                try {
                    val unClickedCardCountData = getUnClickedCardCount(context, sdkInstance)

                    // The result is handed to the listener on the main thread.
                    GlobalResources.mainThread.post {
                        listener.onCountAvailable(unClickedCardCountData)
                    }
                } catch (e: Exception) {
                    // If the read throws, it is only logged and the listener is never called. In
                    // practice getUnClickedCardCount catches its own errors, so this path is
                    // rarely reached.
                    sdkInstance.logger.log(LogLevel.ERROR, e) {
                        "$tag getUnClickedCardCountAsync() : "
                    }
                }
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getUnClickedCardCountAsync() : "
            }
        }
    }

    /**
     * Get the un-clicked(un-viewed) card count from the local database.
     * This is a blocking operation - should not execute on the main(UI) thread.
     * @param context Context
     * @return UnClickedCountData containing the un-clicked card count
     */
    fun getUnClickedCardCount(
        context: Context,
        sdkInstance: SdkInstance
    ): UnClickedCountData {
        return try {
            val unClickedCount = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .getUnClickedCount()

            UnClickedCountData(accountMetaForInstance(sdkInstance), unClickedCount)
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getUnClickedCardCount() : "
            }
            // On any failure the count falls back to 0. A caller cannot tell this apart from a
            // real zero.
            UnClickedCountData(accountMetaForInstance(sdkInstance), 0)
        }
    }

    /**
     * API to return the count of the new cards available.
     * This callback is provided on the main thread.
     * @param context Context
     * @param listener NewCardCountAvailableListener
     */
    fun getNewCardCountAsync(
        context: Context,
        sdkInstance: SdkInstance,
        listener: NewCardCountAvailableListener
    ) {
        try {
            sdkInstance.logger.log {
                "$tag getNewCardCountAsync() : Will get new card and provide callback"
            }
            sdkInstance.taskHandler.submitRunnable {
                try {
                    val newCardCountData: NewCardCountData = getNewCardCount(context, sdkInstance)

                    GlobalResources.mainThread.post {
                        listener.onCountAvailable(newCardCountData)
                    }
                } catch (e: Exception) {
                    sdkInstance.logger.log(LogLevel.ERROR, e) {
                        "$tag getNewCardCountAsync() : "
                    }
                }
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getNewCardCountAsync() : "
            }
        }
    }

    /**
     * Get the new card count from the local database.
     * This is a blocking API, should not execute on main thread.
     * @param context Context
     * @return NewCardCountData containing the new card count.
     */
    fun getNewCardCount(
        context: Context,
        sdkInstance: SdkInstance
    ): NewCardCountData {
        return try {
            val newCardCount = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .getNewCardCount()
            NewCardCountData(accountMetaForInstance(sdkInstance), newCardCount)
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getNewCardCount() : "
            }
            // The count falls back to 0 on failure, just as the un-clicked count does.
            NewCardCountData(accountMetaForInstance(sdkInstance), 0)
        }
    }

    /**
     * Delete a list of cards from the local storage.
     * @param context Context
     * @param cards List<Card>
     */
    fun deleteCard(
        context: Context,
        sdkInstance: SdkInstance,
        cards: List<Card>
    ) {
        try {
            sdkInstance.taskHandler.submitRunnable {
                try {
                    // One try wraps the whole loop, so a failure on one card skips every card
                    // after it. Cards handled before the failure stay deleted and tracked.
                    cards.forEach {
                        CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                            .deleteCard(it.cardId)
                        // The id is also recorded in the instance cache after the database row is
                        // removed, so in-memory state shows the deletion too.
                        CardInstanceProvider.getCacheForInstance(sdkInstance).deletedCards.add(it.cardId)
                        // The dismissal event is fired only after the card has been deleted and
                        // cached. A delete that throws therefore produces no event.
                        trackCardDeleted(context, sdkInstance, it)
                    }
                } catch (e: Exception) {
                    sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag deleteCard() : " }
                }
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag deleteCard() : " }
        }
    }

    /**
     * Method to fire event for tracking the Card dismissal/deletion.
     * @param context Context
     * @param card card to be tracked as dismissed
     */
    private fun trackCardDeleted(context: Context, sdkInstance: SdkInstance, card: Card) {
        val properties = Properties()
        card.addMetaToEventProperties(properties)

        MoEAnalyticsHelper.trackEvent(context, "MOE_CARD_DISMISSED", properties, sdkInstance.instanceMeta.instanceId)
    }

    /**
     * Fetch a card for the given category
     * This is an async API and will post the callback on the UI(main thread)
     * @param context Context
     * @param category String category for which a card should be returned
     * @param listener CardAvailableListener
     */
    fun getCardForCategoryAsync(
        context: Context,
        sdkInstance: SdkInstance,
        category: String,
        listener: CardAvailableListener
    ) {
        try {
            // A blank category returns here without calling the listener, so callers get no
            // callback at all for it.
            if (category.isBlank()) return

            sdkInstance.taskHandler.submitRunnable {
                try {
                    val cardData = getCardForCategory(context, sdkInstance, category)
                    GlobalResources.mainThread.post {
                        listener.onCardAvailable(cardData)
                    }
                } catch (e: Exception) {
                    sdkInstance.logger.log(LogLevel.ERROR, e) {
                        "$tag getCardForCategoryAsync() : "
                    }
                }
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getCardForCategoryAsync() : "
            }
        }
    }

    /**
     * This is blocking API. Hence should not execute on the main thread.
     * get cards for a given category.
     * @param context Context
     * @param category String
     * @return List of cards for the given category.
     */
    fun getCardForCategory(
        context: Context,
        sdkInstance: SdkInstance,
        category: String
    ): CardData {
        return try {
            // This return exits the function directly with an empty list for a blank category, so
            // the repository is never queried.
            if (category.isBlank()) {
                return CardData(accountMetaForInstance(sdkInstance), emptyList())
            }
            val cardData: List<Card> = CardParser(sdkInstance.logger).cardTemplateFromMeta(
                CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                    .cardsByCategory(category)
            )
            CardData(accountMetaForInstance(sdkInstance), cardData)
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getCardForCategory() : "
            }
            CardData(accountMetaForInstance(sdkInstance), emptyList())
        }
    }

    /**
     * Method to be used to fire event everytime your user clicks any card.
     * @param context Context
     * @param card Card
     * @param widgetId id of the clicked widget, -1 if no widget id should be tracked.
     */
    fun trackCardClicked(
        context: Context,
        sdkInstance: SdkInstance,
        card: Card,
        widgetId: Int
    ) {
        try {
            val properties = Properties()
            card.addMetaToEventProperties(properties)

            // -1 is the sentinel for "no widget". Any other value, including 0 or negatives, is
            // sent as moe_widget_id.
            if (widgetId != -1) {
                properties.addAttribute("moe_widget_id", widgetId)
            }

            // The click event is tracked before the card state is changed. If tracking throws, the
            // card stays unclicked and pinned.
            MoEAnalyticsHelper.trackEvent(
                context,
                "MOE_CARD_CLICKED",
                properties,
                sdkInstance.instanceMeta.instanceId
            )

            // This mutates the caller's Card object in place, then persists it through the
            // controller.
            card.metaData.campaignState.isClicked = true
            // A clicked card loses its pinned status.
            card.metaData.isPinned = false
            CardInstanceProvider.getControllerForInstance(sdkInstance).updateCardState(context, card)
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag trackCardClicked() : "
            }
        }
    }

    /**
     * Tracks the delivery of the cards.
     * @param context Context
     * @param sdkInstance SdkInstance
     */
    fun trackCardDelivered(context: Context, sdkInstance: SdkInstance) {
        CardInstanceProvider.getControllerForInstance(sdkInstance).trackCardDelivered(context)
    }

    /**
     * Called when the Inbox card section is unloaded.
     * @param sdkInstance SdkInstance
     */
    fun onCardSectionUnloaded(
        sdkInstance: SdkInstance,
    ) {
        try {
            sdkInstance.logger.log {
                "$tag onInboxGoingToBackground() : "
            }
            // Only the per-inbox-session card set is cleared. Stored cards and other cache data
            // are kept.
            CardInstanceProvider.getCacheForInstance(sdkInstance).inboxSessionCards.clear()
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onInboxGoingToBackground() : "
            }
        }
    }

    /**
     * Method to be used by the devices to get all the card categories that have cards for the user.
     * @param context Context
     * @return List of card category.
     */
    fun getCardCategories(context: Context, sdkInstance: SdkInstance): List<String> {
        return try {
            CardInstanceProvider.getRepositoryForInstance(context, sdkInstance).getCategories()
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag getCardCategories() : "
            }

            // Failures yield an empty list rather than an exception.
            listOf()
        }
    }

    /**
     * API to notify when a card is shown to the user.
     * @param context Context
     * @param card Template metadata for which a view has been generated.
     */
    fun cardShown(
        context: Context,
        sdkInstance: SdkInstance,
        card: Card
    ) {
        CardInstanceProvider.getControllerForInstance(sdkInstance).onCardShown(context, card)
    }

    /**
     * Called when a card section is loaded to the view/UI.
     * @param context Context
     * @param listener SyncCompleteListener
     */
    fun onCardSectionLoaded(
        context: Context,
        sdkInstance: SdkInstance,
        listener: SyncCompleteListener
    ) {
        sdkInstance.logger.log {
            "$tag onInboxOpen() : "
        }
        // Order matters here. First the inbox-open event is tracked, then deliveries are reported,
        // then the sync starts. No try wraps these calls, so an exception from one stops the ones
        // after it.
        MoEAnalyticsHelper.trackEvent(
            context, "MOE_CARD_INBOX_CLICKED", Properties(), sdkInstance.instanceMeta.instanceId
        )
        CardInstanceProvider.getControllerForInstance(sdkInstance).trackCardDelivered(context)
        // SyncType.INBOX_OPEN tells this sync apart from the PULL_TO_REFRESH sync started in
        // refreshCards.
        CardInstanceProvider.getControllerForInstance(sdkInstance)
            .syncCards(context, SyncType.INBOX_OPEN, listener)
    }

    /**
     * Used to trigger a SDK sync.
     * @param context Context
     * @param listener SyncCompleteListener
     */
    fun refreshCards(
        context: Context,
        sdkInstance: SdkInstance,
        listener: SyncCompleteListener
    ) {
        CardInstanceProvider.getControllerForInstance(sdkInstance)
            .syncCards(context, SyncType.PULL_TO_REFRESH, listener)
    }

    /**
     * Gives the complete card info.
     * @param context Context
     * @param sdkInstance SdkInstance
     * @return CardInfo
     */
    @Throws(JSONException::class)
    fun getCardInfo(context: Context, sdkInstance: SdkInstance): CardInfo {
        // Nothing here is caught. JSONException is declared for Java callers, and any other
        // failure from the repository or controller also reaches the caller.
        val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        val accountMeta = accountMetaForInstance(sdkInstance)
        val categories = repository.getCategories()
        val isShowAllTabEnabled = repository.isShowAllTabEnabled()
        val cards =
            CardInstanceProvider.getControllerForInstance(sdkInstance).getAllActiveCards(context)

        // Categories, the show-all-tab flag and the active cards come from separate reads. They
        // are not taken as one snapshot.
        return CardInfo(accountMeta, categories, isShowAllTabEnabled, cards)
    }

}
