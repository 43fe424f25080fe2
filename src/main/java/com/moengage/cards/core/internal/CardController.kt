/*
 * Coordinates card syncing, stats upload and card state changes for a single SdkInstance. Most of
 * the work is wrapped in named Jobs on the instance's task handler and handed to CardsBL or to the
 * repository and cache that CardInstanceProvider returns. fetchCardsFromServer is the shared sync
 * step: it syncs through the repository, marks the session cache as synced, and queues delivery
 * tracking on inbox opens. syncCards and fetchCards run that step inside a job and post their
 * listener callbacks to the main thread. When the app goes to the background, a deleted-cards sync
 * job is queued before a stats job, and the stats job only uploads when Evaluator allows it.
 */
package com.moengage.cards.core.internal

import android.content.Context
import com.moengage.cards.core.MoECardsCoreConstants.CARDS_SHOWN_TASK
import com.moengage.cards.core.MoECardsCoreConstants.CARD_DELIVERY_TASK
import com.moengage.cards.core.MoECardsCoreConstants.FETCH_CARDS_JOB
import com.moengage.cards.core.MoECardsCoreConstants.MODULE_TAG
import com.moengage.cards.core.MoECardsCoreConstants.SYNC_CARDS_TASK
import com.moengage.cards.core.MoECardsCoreConstants.SYNC_DELETED_CARDS_TASK
import com.moengage.cards.core.MoECardsCoreConstants.SYNC_STATS_TASK
import com.moengage.cards.core.MoECardsCoreConstants.UPDATE_CAMPAIGN_STATE_TASK
import com.moengage.cards.core.internal.repository.CardParser
import com.moengage.cards.core.internal.repository.CardsBL
import com.moengage.cards.core.internal.repository.Evaluator
import com.moengage.cards.core.listener.CardAvailableListener
import com.moengage.cards.core.listener.SyncCompleteListener
import com.moengage.cards.core.model.Card
import com.moengage.cards.core.model.CardData
import com.moengage.cards.core.model.SyncCompleteData
import com.moengage.cards.core.model.enums.SyncType
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentSeconds

/**
 * Keeps no mutable state of its own; each call looks up the repository or cache for sdkInstance
 * again, or creates a new CardsBL.
 */
internal class CardController(private val sdkInstance: SdkInstance) {

    private val tag = MODULE_TAG + "CardController"

    /**
     * Runs on the calling thread, unlike most methods here, which queue a Job.
     */
    fun onLogout(context: Context) {
        CardsBL(sdkInstance).onLogout(context)
    }

    fun onAppOpen(context: Context) {
        sdkInstance.logger.log { "$tag onAppOpen() : " }
        val cardCache = CardInstanceProvider.getCacheForInstance(sdkInstance)
        // The cache's syncCompleteListener may be null, in which case syncCards syncs without
        // notifying anyone.
        syncCards(context, SyncType.APP_OPEN, cardCache.syncCompleteListener)
    }

    fun trackCardDelivered(context: Context) {
        // This is also queued from fetchCardsFromServer after every INBOX_OPEN sync.
        sdkInstance.taskHandler.submit(Job(CARD_DELIVERY_TASK, true) {
            CardsBL(sdkInstance).trackCardDelivered(context)
        })
    }

    fun onAppBackground(context: Context) {
        try {
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // When the SDK is disabled, neither background job is queued.
            if (!repository.isSdkEnabled) {
                sdkInstance.logger.log { "$tag onAppBackground() : SDK disabled." }
                return
            }

            // Queued before the stats job below.
            sdkInstance.taskHandler.execute(Job(SYNC_DELETED_CARDS_TASK, true) {
                repository.persistAndSyncDeletedCards()
            })

            sdkInstance.taskHandler.execute(Job(SYNC_STATS_TASK, true) {
                syncStatsIfRequired(context)
            })
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag onAppBackground() : " }
        }
    }

    /**
     *  Asynchronously syncs cards from server.
     *
     *  Post-sync operations:
     *
     *  1. Notify listener: if registered
     *  2. Track card delivered: if [SyncType] is [SyncType.INBOX_OPEN]
     */
    internal fun syncCards(context: Context, syncType: SyncType, listener: SyncCompleteListener? = null) {
        sdkInstance.logger.log {
            "$tag syncCards() : Will attempt to sync cards, sync type: $syncType"
        }
        sdkInstance.taskHandler.execute(Job(SYNC_CARDS_TASK, true) {
            // This is false for any failed or throwing sync, and the listener is still notified
            // with that false value.
            val synced = fetchCardsFromServer(context, syncType)
            if (listener != null) {
                // The account meta is read when the posted block runs on the main thread, not when
                // the job runs.
                GlobalResources.mainThread.post {
                    val accountMeta = CoreUtils.accountMetaForInstance(sdkInstance)
                    val syncCompleteData = SyncCompleteData(accountMeta, syncType, synced)
                    listener.onSyncComplete(syncCompleteData)
                }
            }
        })
    }

    /**
     *  Sync card stats to the server if the time elapsed since the last stats sync is enough
     *  for the user activity sync interval.
     *
     *  @param context
     */
    private fun syncStatsIfRequired(context: Context) {
        try {
            val repository = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val evaluator = Evaluator(sdkInstance.logger)
            // Passes the last stats sync time, the user-activity sync interval and the current
            // time in seconds.
            val isSyncRequired =
                evaluator.isStatSyncRequired(
                    repository.lastStatsSyncTime,
                    repository.syncInterval.userActivity,
                    currentSeconds()
                )
            if (!isSyncRequired) {
                sdkInstance.logger.log { "$tag syncStatsIfRequired() : Will not sync stats now" }
                return
            }
            // Any exception here is caught below and logged, so the stats job ends quietly.
            repository.persistAndSyncCardStats()
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag syncStatsIfRequired() : " }
        }
    }

    internal fun updateCardState(context: Context, card: Card) {
        // Unlike onCardShown, this uses execute rather than submit, with the same false flag.
        sdkInstance.taskHandler.execute(Job(UPDATE_CAMPAIGN_STATE_TASK, false) {
            CardsBL(sdkInstance).updateCardState(context, card)
        })
    }

    internal fun onCardShown(context: Context, card: Card) {
        sdkInstance.taskHandler.submit(Job(CARDS_SHOWN_TASK, false) {
            CardsBL(sdkInstance).onCardShown(context,card)
        })
    }

    /**
     * Synchronously syncs card data.
     *
     * @param context
     */
    internal fun syncData(context: Context) {
        // Runs on the caller's thread; the work is done by a fresh CardsBL.
        CardsBL(sdkInstance).syncData(context)
    }

    /**
     * Synchronously clears card data.
     *
     * @param context
     */
    internal fun clearData(context: Context) {
        CardsBL(sdkInstance).clearData(context)
    }

    /**
     *  Sync cards from server. Returns false if the sync failed.
     *
     *  The function also includes post-sync operations:
     *
     *  1. track card delivered, if sync type is INBOX_OPEN
     */
    private fun fetchCardsFromServer(context: Context, syncType: SyncType): Boolean {
        var synced: Boolean
        try {
            // The repository's result is returned as is, so a false from it still counts as having
            // attempted a sync.
            synced = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .syncCards(syncType)
            val cache = CardInstanceProvider.getCacheForInstance(sdkInstance)
            // mark that cards were synced in this session
            cache.hasSyncedCardInSession = true
            // Track card delivered
            if (syncType == SyncType.INBOX_OPEN) trackCardDelivered(context)
        } catch (e: Throwable) {
            // Catches Throwable, so errors as well as exceptions end up as a false result. A
            // disabled network is logged without the stack trace.
            if (e is NetworkRequestDisabledException) {
                sdkInstance.logger.log(1) { "$tag fetchCardsFromServer() : Account or SDK Disabled." }
            } else {
                sdkInstance.logger.log(1, e) { "$tag fetchCardsFromServer() : " }
            }
            synced = false
        }
        return synced
    }

    /**
     * Asynchronously syncs cards from server and then delivers all active cards from local storage.
     *
     * @param context a valid android [Context]
     * @param listener interface to communicate state change in task.
     */
    fun fetchCards(context: Context, listener: CardAvailableListener) {
        sdkInstance.taskHandler.execute(Job(FETCH_CARDS_JOB, true) {
            // The sync result is ignored, so locally stored cards are delivered even when the sync
            // fails.
            fetchCardsFromServer(context, SyncType.INBOX_OPEN)
            val cards = getAllActiveCards(context)
            GlobalResources.mainThread.post {
                // The listener always gets a CardData, because getAllActiveCards returns an empty
                // list on failure instead of throwing.
                val cardData = CardData(CoreUtils.accountMetaForInstance(sdkInstance), cards)
                listener.onCardAvailable(cardData)
            }
        })
    }

    /**
     * Get list of all active cards available in local storage
     * @param context a valid android [Context]
     */
    fun getAllActiveCards(context: Context): List<Card> {
        return try {
            val campaigns = CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .activeCards
            val cardParser = CardParser(sdkInstance.logger)
            // Turns the stored active campaigns into Card objects.
            cardParser.cardTemplateFromMeta(campaigns)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getAllActiveCards(): " }
            // Any failure, whether in the lookup, the query or the parsing, gives an empty list.
            emptyList()
        }
    }

    /**
     * Syncs and then clears card data.
     *
     * @param context
     */
    fun syncAndResetData(context: Context) {
        // syncData runs before clearData on the same thread, so card data is synced before it is
        // cleared.
        syncData(context)
        clearData(context)
    }
}
