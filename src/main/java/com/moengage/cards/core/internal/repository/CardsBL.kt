/*
 * Tracks card delivery and impression events, saves card state, and syncs or wipes stored card
 * data for one SDK instance. Each public method gets the instance's repository, and where needed
 * its in-memory cache, from CardInstanceProvider. Every public method except onCardShown catches
 * any Throwable and logs it at level 1 instead of throwing. The cache holds three id sets
 * (deleted, app-session and inbox-session cards), which onLogout and clearData empty along with
 * the repository. onCardShown changes the passed card's campaign state in memory, then hands the
 * card to updateCardState to save it.
 */
package com.moengage.cards.core.internal.repository

import android.content.Context
import com.moengage.cards.core.internal.CardInstanceProvider
import com.moengage.cards.core.internal.addMetaToEventProperties
import com.moengage.cards.core.internal.model.CardEntity
import com.moengage.cards.core.model.Card
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.currentSeconds

internal class CardsBL(private val sdkInstance: SdkInstance) {

    private val tag = "CardsCore_2.0.2_CardsBL"

    fun trackCardDelivered(context: Context) {
        try {
            sdkInstance.logger.log { "$tag trackCardDelivered() : " }
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val cards: List<CardEntity> = repository.cards
            // With no stored cards there is nothing to deliver, so the parser and evaluator are
            // never built.
            if (cards.isEmpty()) return
            val cardParser = CardParser(sdkInstance.logger)
            val cardMeta = cardParser.cardMetaFromEntity(cards)
            val evaluator = Evaluator(sdkInstance.logger)
            // One millisecond timestamp is used for the whole loop, so every card is checked
            // against the same instant.
            val currentTime = currentMillis()
            // track MOE_CARD_DELIVERED
            for (meta in cardMeta) {
                // A delivered event is sent only for cards still flagged new that also pass the
                // max-count, time-slot and expiry checks. A new card that fails those checks stays
                // new and is checked again on a later call.
                if (!meta.isNewCard ||
                    !evaluator.canShowCard(meta, currentTime)
                ) {
                    continue
                }
                val properties = Properties()
                addMetaToEventProperties(meta.metaData, meta.category, properties)
                properties.setNonInteractive()
                MoEAnalyticsHelper.trackEvent(
                    context,
                    "MOE_CARD_DELIVERED",
                    properties,
                    sdkInstance.instanceMeta.instanceId
                )
                // Clearing the new flag after tracking keeps the same card from raising
                // MOE_CARD_DELIVERED a second time.
                repository.updateNewCardState(meta.cardId, false)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag trackCardDelivered() : "
            }
        }
    }

    fun onLogout(context: Context) {
        try {
            sdkInstance.logger.log { "$tag onLogout() : " }
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Deleted cards and stats are saved and synced before clearData wipes the repository,
            // so pending deletions and counts are handled before the data is gone.
            repository.persistAndSyncDeletedCards()
            repository.persistAndSyncCardStats()
            repository.clearData()
            val cache = CardInstanceProvider.getCacheForInstance(sdkInstance)
            // The cache sets are emptied as well, so session and deletion tracking does not carry
            // over after logout.
            cache.deletedCards.clear()
            cache.appSessionCards.clear()
            cache.inboxSessionCards.clear()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onLogout() : "
            }
        }
    }

    fun updateCardState(context: Context, card: Card) {
        try {
            sdkInstance.logger.log { "$tag updateCardState() : $card" }
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Writes the card's campaign state, pin flag and deletion time under its id.
            // onCardShown relies on this to save the counts and times it has just changed on the
            // card.
            repository.updateCardState(
                card.cardId,
                card.metaData.campaignState,
                card.metaData.isPinned,
                card.metaData.deletionTime
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag updateCardState() : "
            }
        }
    }

    fun onCardShown(context: Context, card: Card) {
        sdkInstance.logger.log { "$tag onCardShown() : Card $card" }
        val cardCache = CardInstanceProvider.getCacheForInstance(sdkInstance)
        val cardId = card.cardId
        // A card already in the inbox-session set has already been counted, so repeat shows add no
        // count and no impression event until that set is cleared.
        if (cardCache.inboxSessionCards.contains(cardId)) {
            return
        }

        //Increment showCount and totalShowCount
        val localShowCount = card.metaData.campaignState.localShowCount
        // Both counters rise by one for each counted show. canShowCard compares totalShowCount
        // with maxCount, so a card with maxCount 3 stops passing after its third counted show.
        card.metaData.campaignState.localShowCount = localShowCount + 1
        val totalShowCount = card.metaData.campaignState.totalShowCount
        card.metaData.campaignState.totalShowCount = totalShowCount + 1

        val firstSeen = card.metaData.campaignState.firstSeen
        // -1 marks a card that has never been seen, the same value campaignStateFromJson gives
        // when no state exists.
        if (firstSeen == -1L) {
            updateFirstSeen(card)
        }
        cardCache.inboxSessionCards.add(cardId)
        cardCache.appSessionCards.add(cardId)
        // Saving happens after firstSeen and deletionTime are set, so the stored state includes
        // them.
        updateCardState(context, card)
        trackCardImpression(context, card)
    }

    //when first seen is not available
    private fun updateFirstSeen(card: Card) {
        // firstSeen is in seconds, matching the seconds that canShowCard compares deletionTime
        // against.
        val firstSeen = currentSeconds()
        card.metaData.campaignState.firstSeen = firstSeen
        val expireAfterSeen = card.metaData.displayControl.expireAfterSeen
        // For example, firstSeen 1000 with expireAfterSeen 3600 gives deletionTime 4600. An
        // expireAfterSeen of -1 leaves deletionTime unchanged.
        if (expireAfterSeen != -1L) {
            val deletionTime = card.metaData.campaignState.firstSeen + expireAfterSeen
            card.metaData.deletionTime = deletionTime
        }
    }

    private fun trackCardImpression(context: Context, card: Card) {
        val properties = Properties()
        card.addMetaToEventProperties(properties)
        properties.setNonInteractive()
        MoEAnalyticsHelper.trackEvent(
            context,
            "MOE_CARD_IMPRESSION",
            properties,
            sdkInstance.instanceMeta.instanceId
        )
    }

    fun syncData(context: Context) {
        try {
            sdkInstance.logger.log { "$tag syncData() : " }
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Uses the same save-and-sync order as onLogout, but keeps local data and the cache.
            repository.persistAndSyncDeletedCards()
            repository.persistAndSyncCardStats()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag syncData() : "
            }
        }
    }

    fun clearData(context: Context) {
        try {
            sdkInstance.logger.log { "$tag clearData() : " }
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Unlike onLogout, nothing is saved or synced before the wipe.
            repository.clearData()
            val cache = CardInstanceProvider.getCacheForInstance(sdkInstance)
            cache.deletedCards.clear()
            cache.appSessionCards.clear()
            cache.inboxSessionCards.clear()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag clearData() : "
            }
        }
    }
}
