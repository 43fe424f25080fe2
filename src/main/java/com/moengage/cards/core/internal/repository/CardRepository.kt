package com.moengage.cards.core.internal.repository

import com.moengage.cards.core.internal.CardInstanceProvider
import com.moengage.cards.core.internal.model.CardEntity
import com.moengage.cards.core.internal.model.CardMeta
import com.moengage.cards.core.internal.model.SyncInterval
import com.moengage.cards.core.internal.model.network.DeleteRequest
import com.moengage.cards.core.internal.model.network.StatsRequest
import com.moengage.cards.core.internal.model.network.SyncRequest
import com.moengage.cards.core.internal.repository.local.LocalRepositoryImpl
import com.moengage.cards.core.internal.repository.remote.RemoteRepositoryImpl
import com.moengage.cards.core.model.CampaignState
import com.moengage.cards.core.model.enums.SyncType
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.currentSeconds
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Joins the stored cards and the server for one SdkInstance. Reads give only cards that can be
 * shown now; a deleted card stays in storage, marked, until the server has been told.
 */
internal class CardRepository(
    private val remoteRepository: RemoteRepositoryImpl,
    private val localRepository: LocalRepositoryImpl,
    private val sdkInstance: SdkInstance
) {
    private val tag = "CardsCore_2.0.2_CardRepository"
    private val cardParser = CardParser(sdkInstance.logger)
    private val evaluator = Evaluator(sdkInstance.logger)

    val isSdkEnabled: Boolean
        get() = localRepository.isSdkEnabled()

    val lastStatsSyncTime: Long
        get() = localRepository.getLastStatsSyncTime()

    val syncInterval: SyncInterval
        get() = localRepository.getSyncInterval()

    val cards: List<CardEntity>
        get() = localRepository.getCards()

    val activeCards: List<CardMeta>
        get() = eligibleCards(localRepository.getActiveCards())

    private fun eligibleCards(cards: List<CardEntity>): List<CardMeta> =
        evaluator.getCardsEligibleForDisplay(cardParser.cardMetaFromEntity(cards), currentMillis())

    fun cardsByCategory(category: String): List<CardMeta> =
        eligibleCards(localRepository.getActiveCards(category))

    fun getCategories(): List<String> = localRepository.getCategories()

    fun isShowAllTabEnabled(): Boolean = localRepository.isShowAllTabEnabled()

    fun getUnClickedCount(): Long = activeCards.count { !it.campaignState.isClicked }.toLong()

    fun getNewCardCount(): Long = activeCards.count { it.isNewCard }.toLong()

    fun deleteCard(cardId: String) = localRepository.markCardDeleted(cardId)

    fun updateNewCardState(cardId: String, isNew: Boolean) =
        localRepository.updateNewCardState(cardId, isNew)

    fun updateCardState(cardId: String, campaignState: CampaignState, isPinned: Boolean, deletionTime: Long) =
        localRepository.updateCardState(cardId, campaignState, isPinned, deletionTime)

    fun clearData() = localRepository.clearData()

    /**
     * Fetches the cards changed since the last sync and merges them into storage. Returns false
     * when the sync interval of [syncType] has not passed yet; a failed request throws.
     */
    fun syncCards(syncType: SyncType): Boolean {
        val interval = syncInterval
        val lastSyncTime = localRepository.getLastSyncTime()
        val isSyncRequired = evaluator.isCardSyncRequired(
            CardInstanceProvider.getCacheForInstance(sdkInstance).hasSyncedCardInSession,
            when (syncType) {
                SyncType.APP_OPEN -> interval.appOpen
                SyncType.INBOX_OPEN -> interval.appInbox
                SyncType.PULL_TO_REFRESH -> interval.pullToRefresh
            },
            lastSyncTime,
            currentSeconds()
        )
        if (!isSyncRequired) {
            sdkInstance.logger.log { "$tag syncCards() : Sync not required, sync type: $syncType" }
            return false
        }
        val baseRequest = localRepository.baseRequest()
        val savedCards = localRepository.getSavedCards()
        val syncData = remoteRepository.syncCards(
            SyncRequest(baseRequest, UUID.randomUUID().toString(), lastSyncTime, savedCards.keys.toList())
        )
        syncData.cardList.forEach { cardPayload ->
            val savedCard = savedCards[cardPayload.cardId]
            if (savedCard == null) {
                cardParser.cardPayloadToEntity(cardPayload, baseRequest.uniqueId)
                    ?.let { localRepository.addCard(it) }
            } else {
                localRepository.updateCard(
                    cardParser.updateExistingCard(cardPayload, savedCard, baseRequest.uniqueId)
                )
            }
        }
        localRepository.deleteCards(syncData.deletedCampaigns)
        localRepository.storeSyncState(
            syncData.categoriesList, syncData.syncInterval, syncData.shouldShowAllTab, currentSeconds()
        )
        return true
    }

    /** Tells the server of the cards the user deleted, then drops them from storage. */
    fun persistAndSyncDeletedCards() {
        try {
            val cardIds = localRepository.getDeletedCardIds()
            if (cardIds.isEmpty()) return
            remoteRepository.deleteCards(
                DeleteRequest(localRepository.baseRequest(), cardIds.toSet(), UUID.randomUUID().toString())
            )
            localRepository.deleteCards(cardIds)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag persistAndSyncDeletedCards() : " }
        }
    }

    /** Sends the campaign state of every card the user has seen or clicked. */
    fun persistAndSyncCardStats() {
        try {
            val stats = JSONArray()
            localRepository.getSavedCards().values
                .filter { it.campaignState.localShowCount > 0 || it.campaignState.isClicked }
                .forEach {
                    stats.put(
                        JSONObject().put("card_id", it.cardId)
                            .put("campaign_state", campaignStateToJson(it.campaignState))
                    )
                }
            if (stats.length() == 0) return
            remoteRepository.syncStats(
                StatsRequest(localRepository.baseRequest(), UUID.randomUUID().toString(), stats)
            )
            localRepository.storeLastStatsSyncTime(currentSeconds())
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag persistAndSyncCardStats() : " }
        }
    }
}
