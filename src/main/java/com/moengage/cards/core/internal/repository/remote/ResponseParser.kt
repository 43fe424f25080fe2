package com.moengage.cards.core.internal.repository.remote

import com.moengage.cards.core.internal.model.SyncData
import com.moengage.cards.core.internal.repository.CardParser
import com.moengage.cards.core.internal.repository.syncIntervalFromJson
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the sync response: cards, categories, intervals, cards deleted on the server and the
 * "All" tab flag. Missing parts are empty.
 */
internal class ResponseParser(private val sdkInstance: SdkInstance) {

    fun parseSyncResponse(response: JSONObject): SyncData {
        val deleted = response.optJSONArray("deleted_cards") ?: JSONArray()
        return SyncData(
            categoriesList = response.optJSONArray("categories") ?: JSONArray(),
            syncInterval = response.optJSONObject("sync_interval")?.let { syncIntervalFromJson(it) },
            deletedCampaigns = (0 until deleted.length()).map { deleted.getString(it) }.toSet(),
            cardList = CardParser(sdkInstance.logger).cardDataFromResponse(
                response.optJSONArray("cards") ?: JSONArray()
            ),
            shouldShowAllTab = response.optBoolean("show_all_tab", false)
        )
    }
}
