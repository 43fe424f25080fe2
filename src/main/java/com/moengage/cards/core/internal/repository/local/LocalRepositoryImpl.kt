package com.moengage.cards.core.internal.repository.local

import android.content.ContentValues
import android.content.Context
import com.moengage.cards.core.internal.model.CardEntity
import com.moengage.cards.core.internal.model.SyncInterval
import com.moengage.cards.core.internal.repository.defaultSyncInterval
import com.moengage.cards.core.internal.repository.syncIntervalFromJson
import com.moengage.cards.core.internal.repository.syncIntervalToJson
import com.moengage.cards.core.model.CampaignState
import com.moengage.cards.core.model.VisibilityStatus
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.storage.database.StorageProvider
import com.moengage.core.internal.storage.database.contract.PROJECTION_CARD
import org.json.JSONArray
import org.json.JSONObject

private const val TABLE_CARDS = "CARDS"
private const val ORDER_BY = "is_pinned DESC, priority DESC, last_updated_time DESC"
private const val CATEGORIES = "card_categories"
private const val SHOW_ALL_TAB = "card_show_all_tab"
private const val SYNC_INTERVAL = "card_sync_interval"
private const val LAST_SYNC_TIME = "card_last_sync_time"
private const val LAST_STATS_SYNC_TIME = "card_last_stats_sync_time"

/**
 * The CARDS table of one SdkInstance, and the sync state the server sends, kept in preferences.
 */
internal class LocalRepositoryImpl(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {
    private val dbAdapter = StorageProvider.getDbAdapter(context, sdkInstance)
    private val marshallingHelper = MarshallingHelper(context, sdkInstance)
    private val preferences = context.getSharedPreferences(
        "cards_" + sdkInstance.instanceMeta.instanceId, Context.MODE_PRIVATE
    )

    fun isSdkEnabled(): Boolean = CoreInternalHelper.isSdkEnabled(context, sdkInstance)

    fun baseRequest(): BaseRequest = CoreInternalHelper.getBaseRequest(context, sdkInstance)

    private fun query(whereClause: WhereClause?): List<CardEntity> {
        return dbAdapter.query(TABLE_CARDS, QueryParams(PROJECTION_CARD, whereClause, ORDER_BY))
            .use { marshallingHelper.cardListFromCursor(it) }
    }

    /** Cards the user has not deleted. */
    fun getCards(): List<CardEntity> = query(WhereClause("is_deleted = ?", arrayOf("0")))

    fun getActiveCards(): List<CardEntity> = query(
        WhereClause("is_deleted = ? AND visibility_status = ?", arrayOf("0", VisibilityStatus.ACTIVE.name))
    )

    fun getActiveCards(category: String): List<CardEntity> = query(
        WhereClause(
            "is_deleted = ? AND visibility_status = ? AND category = ?",
            arrayOf("0", VisibilityStatus.ACTIVE.name, category)
        )
    )

    /** Every stored card by id, deleted ones included, so a sync can merge into them. */
    fun getSavedCards(): Map<String, CardEntity> {
        return dbAdapter.query(TABLE_CARDS, QueryParams(PROJECTION_CARD, null))
            .use { marshallingHelper.cardMapFromCursor(it) }
    }

    fun getDeletedCardIds(): List<String> {
        return dbAdapter.query(
            TABLE_CARDS,
            QueryParams(arrayOf("card_id"), WhereClause("is_deleted = ?", arrayOf("1")))
        ).use { marshallingHelper.cardIdListFromCursor(it) }
    }

    fun addCard(cardEntity: CardEntity) {
        dbAdapter.insert(TABLE_CARDS, marshallingHelper.cardModelToContentValues(cardEntity))
    }

    fun updateCard(cardEntity: CardEntity) {
        dbAdapter.update(
            TABLE_CARDS,
            marshallingHelper.cardModelToContentValues(cardEntity),
            WhereClause("card_id = ?", arrayOf(cardEntity.cardId))
        )
    }

    private fun updateCard(cardId: String, contentValues: ContentValues) {
        dbAdapter.update(TABLE_CARDS, contentValues, WhereClause("card_id = ?", arrayOf(cardId)))
    }

    fun markCardDeleted(cardId: String) {
        updateCard(cardId, ContentValues().apply { put("is_deleted", 1) })
    }

    fun updateNewCardState(cardId: String, isNew: Boolean) {
        updateCard(cardId, ContentValues().apply { put("is_new_card", if (isNew) 1 else 0) })
    }

    fun updateCardState(cardId: String, campaignState: CampaignState, isPinned: Boolean, deletionTime: Long) {
        val contentValues = marshallingHelper.campaignStateToContentValues(campaignState)
        contentValues.put("is_pinned", if (isPinned) 1 else 0)
        contentValues.put("deletion_time", deletionTime)
        updateCard(cardId, contentValues)
    }

    fun deleteCards(cardIds: Collection<String>) {
        cardIds.forEach { dbAdapter.delete(TABLE_CARDS, WhereClause("card_id = ?", arrayOf(it))) }
    }

    fun getCategories(): List<String> {
        val categories = JSONArray(preferences.getString(CATEGORIES, "[]"))
        return (0 until categories.length()).map { categories.getString(it) }
    }

    fun isShowAllTabEnabled(): Boolean = preferences.getBoolean(SHOW_ALL_TAB, false)

    fun getSyncInterval(): SyncInterval {
        return preferences.getString(SYNC_INTERVAL, null)
            ?.let { syncIntervalFromJson(JSONObject(it)) } ?: defaultSyncInterval()
    }

    fun getLastSyncTime(): Long = preferences.getLong(LAST_SYNC_TIME, 0)

    fun getLastStatsSyncTime(): Long = preferences.getLong(LAST_STATS_SYNC_TIME, 0)

    fun storeSyncState(categories: JSONArray, syncInterval: SyncInterval?, showAllTab: Boolean, syncTime: Long) {
        val editor = preferences.edit()
            .putString(CATEGORIES, categories.toString())
            .putBoolean(SHOW_ALL_TAB, showAllTab)
            .putLong(LAST_SYNC_TIME, syncTime)
        syncInterval?.let { editor.putString(SYNC_INTERVAL, syncIntervalToJson(it).toString()) }
        editor.commit()
    }

    fun storeLastStatsSyncTime(time: Long) {
        preferences.edit().putLong(LAST_STATS_SYNC_TIME, time).commit()
    }

    fun clearData() {
        dbAdapter.delete(TABLE_CARDS, null)
        preferences.edit().clear().commit()
    }
}
