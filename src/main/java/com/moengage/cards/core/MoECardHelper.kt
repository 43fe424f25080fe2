/*
 * Public entry point of the cards module. Each public operation comes as a pair of overloads: one
 * resolves the default SDK instance, the other resolves the instance registered for an app id.
 * Both then delegate to the shared CardHelperInternal, or to the per-instance repository, cache or
 * controller from CardInstanceProvider. When no instance is found, getters return null, false or
 * an empty list, and tracking and delete calls do nothing. Asynchronous calls log the miss and
 * still hand null to their listener. The object keeps no per-instance state of its own and
 * resolves the instance again on every call, so calling order does not matter.
 */
package com.moengage.cards.core

import android.content.Context
import com.moengage.cards.core.internal.CardHelperInternal
import com.moengage.cards.core.internal.CardInstanceProvider
import com.moengage.cards.core.listener.CardAvailableListener
import com.moengage.cards.core.listener.NewCardCountAvailableListener
import com.moengage.cards.core.listener.SyncCompleteListener
import com.moengage.cards.core.listener.UnClickedCountListener
import com.moengage.cards.core.model.Card
import com.moengage.cards.core.model.CardData
import com.moengage.cards.core.model.CardInfo
import com.moengage.cards.core.model.NewCardCountData
import com.moengage.cards.core.model.UnClickedCountData
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONException

/**
 * A helper responsible for providing public facing API's for card module.
 */
object MoECardHelper {

    /**
     * Prefix placed in front of every log message written by this helper, so its lines can be
     * picked out of the shared logger output.
     */
    private const val TAG = "CardsCore_2.0.2_MoECardHelper"
    /**
     * A single helper is shared by every call and every SDK instance. The target instance is
     * passed in on each call rather than fixed here.
     */
    private val cardHelper = CardHelperInternal()

    /**
     * Works on the default instance. Without one, the listener is still answered, with null
     * instead of a count, so callers must treat null as "no instance" and not as zero.
     */
    fun getUnClickedCardCountAsync(context: Context, countListener: UnClickedCountListener) {
        val defaultSdkInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultSdkInstance != null) {
            cardHelper.getUnClickedCardCountAsync(context, defaultSdkInstance, countListener)
        } else {
            Logger.print(1) {
                "$TAG getUnClickedCardCountAsync() : Instance not found"
            }
            // The null answer is posted to the main thread rather than called directly. The
            // listener therefore runs on the main thread and only after this method has returned,
            // as an asynchronous call would.
            GlobalResources.mainThread.post {
                countListener.onCountAvailable(null)
            }
        }
    }

    /**
     * Same flow as the default overload, but aimed at the instance registered for appId. An
     * unknown or unregistered appId takes the null-callback path.
     */
    fun getUnClickedCardCountAsync(context: Context, appId: String,
                                   countListener: UnClickedCountListener) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.getUnClickedCardCountAsync(context, sdkInstance, countListener)
        } else {
            Logger.print(1) {
                "$TAG getUnClickedCardCountAsync() : Instance not found"
            }
            GlobalResources.mainThread.post {
                countListener.onCountAvailable(null)
            }
        }
    }

    /**
     * Blocking counterpart of the async count. The helper's work runs on the calling thread, and
     * null is returned at once when there is no default instance.
     */
    fun getUnClickedCardCount(context: Context): UnClickedCountData? {
        val defaultSdkInstance = SdkInstanceManager.getDefaultInstance()
        return if (defaultSdkInstance != null) {
            cardHelper.getUnClickedCardCount(context, defaultSdkInstance)
        } else {
            null
        }
    }

    /**
     * Returns null for an appId with no registered instance, the same result as the default
     * overload when no default exists.
     */
    fun getUnClickedCardCount(context: Context, appId: String): UnClickedCountData? {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        return if (sdkInstance != null) {
            cardHelper.getUnClickedCardCount(context, sdkInstance)
        } else {
            null
        }
    }

    /**
     * Same contract as the unclicked-count pair: a real instance goes to the helper, and a missing
     * one yields a null count posted to the main thread.
     */
    fun getNewCardCountAsync(context: Context, cl: NewCardCountAvailableListener) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            cardHelper.getNewCardCountAsync(context, defaultInstance, cl)
        } else {
            Logger.print(1) { "$TAG getNewCardCountAsync() : instance not found" }
            GlobalResources.mainThread.post { cl.onCountAvailable(null) }
        }
    }

    fun getNewCardCountAsync(context: Context, appId: String,
                             cl: NewCardCountAvailableListener) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.getNewCardCountAsync(context, sdkInstance, cl)
        } else {
            Logger.print(1) { "$TAG getNewCardCountAsync() : instance not found" }
            GlobalResources.mainThread.post { cl.onCountAvailable(null) }
        }
    }

    /**
     * Synchronous new-card count. It returns null without touching the helper when no default
     * instance exists.
     */
    fun getNewCardCount(context: Context): NewCardCountData? {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        return if (null != defaultInstance) {
            cardHelper.getNewCardCount(context, defaultInstance)
        } else {
            null
        }
    }

    /**
     * Returns null for an appId with no registered instance.
     */
    fun getNewCardCount(context: Context, appId: String): NewCardCountData? {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        return if (null != sdkInstance) {
            cardHelper.getNewCardCount(context, sdkInstance)
        } else {
            null
        }
    }

    /**
     * The single card is wrapped in a one-element list, so deleteCard(card) and
     * deleteCards(listOf(card)) reach the same helper call. Without an instance nothing is deleted
     * and nothing is reported back.
     */
    fun deleteCard(context: Context, card: Card) {
        val defaultSdkInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultSdkInstance != null) {
            cardHelper.deleteCard(context, defaultSdkInstance, listOf(card))
        }
    }

    /**
     * appId variant of single deletion. It is silently ignored if the appId has no instance.
     */
    fun deleteCard(context: Context, card: Card, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.deleteCard(context, sdkInstance, listOf(card))
        }
    }

    /**
     * The list is forwarded as given, so an empty list reaches the helper unchanged and any
     * filtering of duplicates is left to the helper.
     */
    fun deleteCards(context: Context, cards: List<Card>) {
        val defaultSdkInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultSdkInstance != null) {
            cardHelper.deleteCard(context, defaultSdkInstance, cards)
        }
    }

    /**
     * Bulk deletion for a specific appId. It does nothing when that appId has no instance.
     */
    fun deleteCards(context: Context, cards: List<Card>, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.deleteCard(context, sdkInstance, cards)
        }
    }

    /**
     * Cards for one category are delivered to cl. With no default instance, cl receives null on
     * the main thread instead of card data.
     */
    fun getCardsForCategoryAsync(context: Context, category: String,
                                 cl: CardAvailableListener) {
        val defaultSdkInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultSdkInstance != null) {
            cardHelper.getCardForCategoryAsync(context, defaultSdkInstance, category, cl)
        } else {
            Logger.print(1) {
                "$TAG getUnClickedCardCountAsync() : Instance not found"
            }
            GlobalResources.mainThread.post {
                cl.onCardAvailable(null)
            }
        }
    }

    /**
     * appId variant. The category string is passed through untouched to the helper.
     */
    fun getCardsForCategoryAsync(context: Context, category: String,
                                 appId: String, cl: CardAvailableListener) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.getCardForCategoryAsync(context, sdkInstance, category, cl)
        } else {
            Logger.print(1) {
                "$TAG getUnClickedCardCountAsync() : Instance not found"
            }
            GlobalResources.mainThread.post {
                cl.onCardAvailable(null)
            }
        }
    }

    /**
     * Blocking category lookup. It returns null when there is no default instance, so null does
     * not by itself mean the category is empty.
     */
    fun getCardsForCategory(context: Context, category: String): CardData? {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        return if (defaultInstance != null) {
            cardHelper.getCardForCategory(context, defaultInstance, category)
        } else {
            null
        }
    }

    /**
     * Returns null for an appId with no registered instance.
     */
    fun getCardsForCategory(context: Context, category: String, appId: String): CardData? {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        return if (sdkInstance != null) {
            cardHelper.getCardForCategory(context, sdkInstance, category)
        } else {
            null
        }
    }

    /**
     * destinationWindowId is forwarded unchanged to trackCardClicked. The click is dropped without
     * notice when no default instance exists.
     */
    fun cardClicked(context: Context, card: Card, destinationWindowId: Int) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            cardHelper.trackCardClicked(context, defaultInstance, card, destinationWindowId)
        }
    }

    /**
     * Click tracking for a specific appId. It is ignored if the appId is unknown.
     */
    fun cardClicked(context: Context, card: Card, destinationWindowId: Int, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.trackCardClicked(context, sdkInstance, card, destinationWindowId)
        }
    }

    /**
     * Delivery is tracked for the instance as a whole; no card is named, unlike cardShown and
     * cardClicked.
     */
    fun cardDelivered(context: Context) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            cardHelper.trackCardDelivered(context, defaultInstance)
        }
    }

    /**
     * appId variant of delivery tracking. Nothing happens without an instance.
     */
    fun cardDelivered(context: Context, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.trackCardDelivered(context, sdkInstance)
        }
    }

    /**
     * Records that one card was displayed, for the default instance only.
     */
    fun cardShown(context: Context, card: Card) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            cardHelper.cardShown(context, defaultInstance, card)
        }
    }

    /**
     * Display tracking for a specific appId. It is ignored if the appId is unknown.
     */
    fun cardShown(context: Context, card: Card, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.cardShown(context, sdkInstance, card)
        }
    }

    /**
     * Only the resolved instance is forwarded to the helper for the unload step.
     */
    fun onCardSectionUnloaded(context: Context) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            cardHelper.onCardSectionUnloaded(defaultInstance)
        }
    }

    /**
     * appId variant of the unload step. It does nothing without an instance.
     */
    fun onCardSectionUnloaded(context: Context, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.onCardSectionUnloaded(sdkInstance)
        }
    }

    /**
     * Returns an empty list rather than null when no instance exists, so callers can iterate the
     * result without a null check.
     */
    fun getCardCategories(context: Context): List<String> {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        return if (defaultInstance != null) {
            cardHelper.getCardCategories(context, defaultInstance)
        } else {
            emptyList()
        }
    }

    /**
     * Empty list for an appId with no registered instance.
     */
    fun getCardCategories(context: Context, appId: String): List<String> {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        return if (sdkInstance != null) {
            cardHelper.getCardCategories(context, sdkInstance)
        } else {
            emptyList()
        }
    }

    /**
     * Unlike refreshCards, the missing-instance path calls onSyncComplete(null) directly. The
     * listener therefore runs on the caller's thread before this method returns, not posted to the
     * main thread.
     */
    fun onCardSectionLoaded(context: Context, syncCompleteListener: SyncCompleteListener) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            cardHelper.onCardSectionLoaded(context, defaultInstance, syncCompleteListener)
        } else {
            Logger.print(1) {
                "$TAG onInboxOpen() : Instance not found"
            }
            syncCompleteListener.onSyncComplete(null)
        }
    }

    /**
     * appId variant with the same direct null callback when the instance is missing.
     */
    fun onCardSectionLoaded(context: Context, appId: String,
                            syncCompleteListener: SyncCompleteListener) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.onCardSectionLoaded(context, sdkInstance, syncCompleteListener)
        } else {
            Logger.print(1) {
                "$TAG onInboxOpen() : Instance not found"
            }
            syncCompleteListener.onSyncComplete(null)
        }
    }

    /**
     * Refresh for the default instance. Without one, onSyncComplete(null) is posted to the main
     * thread and so runs after this method returns.
     */
    fun refreshCards(context: Context, syncCompleteListener: SyncCompleteListener) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
           cardHelper.refreshCards(context, defaultInstance, syncCompleteListener)
        } else {
            Logger.print(1) {
                "$TAG onRefresh() : Instance not found"
            }
            GlobalResources.mainThread.post {
                syncCompleteListener.onSyncComplete(null)
            }
        }
    }

    /**
     * appId variant of refresh with the same posted null callback.
     */
    fun refreshCards(context: Context, appId: String,
                     syncCompleteListener: SyncCompleteListener) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            cardHelper.refreshCards(context, sdkInstance, syncCompleteListener)
        } else {
            Logger.print(1) {
                "$TAG onRefresh() : Instance not found"
            }
            GlobalResources.mainThread.post {
                syncCompleteListener.onSyncComplete(null)
            }
        }
    }

    /**
     * false stands both for "tab disabled" and for "no default instance", so callers cannot tell
     * the two apart.
     */
    fun isAllCategoryEnabled(context: Context): Boolean {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        return if (defaultInstance != null) {
            isAllCategoryEnabled(context, defaultInstance)
        } else {
            false
        }
    }

    /**
     * Returns false for an appId with no registered instance.
     */
    fun isAllCategoryEnabled(context: Context, appId: String): Boolean {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        return if (sdkInstance != null) {
            isAllCategoryEnabled(context, sdkInstance)
        } else {
            false
        }
    }

    /**
     * Can be referred to for checking whether the "All" tab is enabled or not
     * @param [context] Application Context for using further.
     * @param [sdkInstance] SDK Instance whose repository is checked.
     * @return [Boolean] a boolean value indicating whether or not the "All" tab is enabled.
     */
    private fun isAllCategoryEnabled(context: Context, sdkInstance: SdkInstance): Boolean {
        // Reads the flag straight from the instance's repository obtained from
        // CardInstanceProvider, bypassing the shared helper.
        return CardInstanceProvider.getRepositoryForInstance(context, sdkInstance).isShowAllTabEnabled()
    }

    /**
     * A JSONException from the helper propagates to the caller. With no default instance the
     * method returns null and throws nothing.
     */
    @Throws(JSONException::class)
    fun getCardsInfo(context: Context): CardInfo? {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        return if (defaultInstance != null) {
            getCardsInfo(context, defaultInstance)
        } else {
            null
        }
    }

    /**
     * Same throwing contract for a specific appId; an unknown appId gives null.
     */
    @Throws(JSONException::class)
    fun getCardsInfo(context: Context, appId: String): CardInfo? {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId)
        return if (sdkInstance != null) {
            getCardsInfo(context, sdkInstance)
        } else {
            null
        }
    }

    /**
     * Fetches the card information for the given SDK instance.
     * @param [context] Application Context for using further.
     * @param [sdkInstance] SDK Instance whose card information is fetched.
     * @return [CardInfo] card information of the instance, if available.
     */
    @Throws(JSONException::class)
    private fun getCardsInfo(context: Context, sdkInstance: SdkInstance): CardInfo? {
        // The whole result comes from the helper. Any JSONException it raises is declared and
        // passed on, not caught here.
        return cardHelper.getCardInfo(context, sdkInstance)
    }

    /**
     * The listener is stored in the default instance's cache, so it affects that instance only. A
     * null argument is accepted and handed to the cache as is. With no default instance the call
     * is silently dropped.
     */
    fun setSyncCompleteListener(syncCompleteListener: SyncCompleteListener?) {
        SdkInstanceManager.getDefaultInstance()?.let {
            CardInstanceProvider.getCacheForInstance(it)
                .setSyncCompleteListener(syncCompleteListener)
        }
    }

    /**
     * Registers on the cache of the instance for appId. It does nothing for an unknown appId.
     */
    fun setSyncCompleteListener(appId: String, syncCompleteListener: SyncCompleteListener?) {
        SdkInstanceManager.getInstanceForAppId(appId)?.let {
            CardInstanceProvider.getCacheForInstance(it)
                .setSyncCompleteListener(syncCompleteListener)
        }
    }

    /**
     * Fetching goes through the instance's controller rather than the shared helper. A missing
     * default instance answers the listener with null, posted to the main thread.
     */
    fun fetchCards(context: Context, cardAvailableListener: CardAvailableListener) {
        val defaultInstance = SdkInstanceManager.getDefaultInstance()
        if (defaultInstance != null) {
            CardInstanceProvider.getControllerForInstance(defaultInstance).fetchCards(context, cardAvailableListener)
        } else {
            Logger.print(1) {
                "$TAG fetchCards() : Instance not found"
            }
            GlobalResources.mainThread.post {
                cardAvailableListener.onCardAvailable(null)
            }
        }
    }

    fun fetchCards(context: Context, appId: String, cardAvailableListener: CardAvailableListener) {
        // This overload resolves the instance through SdkInstanceManager.getSdkInstance, whereas
        // the other appId overloads use getInstanceForAppId. A null result takes the posted
        // null-callback path below.
        val sdkInstance = SdkInstanceManager.getSdkInstance(appId)
        if (sdkInstance != null) {
            CardInstanceProvider.getControllerForInstance(sdkInstance).fetchCards(context, cardAvailableListener)
        } else {
            Logger.print(1) {
                "$TAG fetchCards() : Instance not found"
            }
            GlobalResources.mainThread.post {
                cardAvailableListener.onCardAvailable(null)
            }
        }
    }
}
