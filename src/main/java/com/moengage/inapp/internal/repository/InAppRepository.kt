package com.moengage.inapp.internal.repository

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.DeviceType
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.internal.campaignFromJson
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.testinapp.TestInAppMeta
import com.moengage.inapp.internal.payloadFromJson
import com.moengage.inapp.internal.testInAppMetaFromJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance's in-app storage (its preferences: the synced campaigns, sync times, campaign states,
 * stats and the test in-app session) and its calls to the server.
 */
internal class InAppRepository(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val cache: InAppCache,
) {
    private val tag = "InApp_8.2.0_InAppRepository"
    private val preferences =
        context.getSharedPreferences("moe_inapp_" + sdkInstance.instanceMeta.instanceId, Context.MODE_PRIVATE)

    val isModuleEnabled: Boolean
        get() = CoreInternalHelper.isSdkEnabled(context, sdkInstance)

    /** Seconds. */
    val lastSyncTime: Long
        get() = preferences.getLong(LAST_SYNC_TIME, 0)

    /** Seconds, as the server last set it. */
    val apiSyncInterval: Long
        get() = preferences.getLong(SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL)

    val testInAppMetaData: TestInAppMeta?
        get() = preferences.getString(TEST_INAPP_META, null)?.let { testInAppMetaFromJson(JSONObject(it)) }

    private fun campaignsJson(): List<JSONObject> {
        val array = JSONArray(preferences.getString(CAMPAIGNS, "[]"))
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun post(path: String, body: JSONObject): JSONObject {
        val baseRequest = CoreInternalHelper.getBaseRequest(context, sdkInstance)
        return RestClient.post(
            sdkInstance,
            CoreInternalHelper.getAuthorizationHandlerInstance(context, sdkInstance),
            path,
            body.put("unique_id", baseRequest.uniqueId),
        )
    }

    fun fetchInAppCampaignMeta(deviceType: DeviceType, isNotificationEnabled: Boolean) {
        val response = post(
            "/v1/inapp/meta",
            JSONObject().put("device_type", deviceType.name).put("push_opt_in", isNotificationEnabled),
        )
        sdkInstance.logger.log { "$tag fetchInAppCampaignMeta() : $response" }
        preferences.edit()
            .putString(CAMPAIGNS, response.getJSONArray("campaigns").toString())
            .putLong(SYNC_INTERVAL, response.optLong("sync_interval", DEFAULT_SYNC_INTERVAL))
            .putLong(LAST_SYNC_TIME, currentSeconds())
            .apply()
    }

    fun deleteExpiredCampaigns() {
        val now = currentSeconds()
        val live = campaignsJson().filter { it.getLong("expiry_time") > now }
        preferences.edit().putString(CAMPAIGNS, JSONArray(live).toString()).apply()
    }

    fun updateCache() {
        cache.campaigns = campaignsJson().map { campaignFromJson(it) }
    }

    fun getInAppCampaignById(campaignId: String): InAppCampaign? =
        cache.campaigns.firstOrNull { it.campaignMeta.campaignId == campaignId }

    fun getCampaignPayload(campaignId: String): CampaignPayload? =
        campaignsJson().firstOrNull { it.getString("campaign_id") == campaignId }?.let { payloadFromJson(it) }

    fun getShownCount(campaignId: String): Int =
        JSONObject(preferences.getString(CAMPAIGN_STATES, "{}")).optJSONObject(campaignId)?.optInt("shown_count") ?: 0

    @Synchronized
    fun updateCampaignState(campaignId: String, shownTime: Long) {
        val states = JSONObject(preferences.getString(CAMPAIGN_STATES, "{}"))
        states.put(
            campaignId,
            JSONObject().put("shown_count", getShownCount(campaignId) + 1).put("last_shown_time", shownTime),
        )
        preferences.edit().putString(CAMPAIGN_STATES, states.toString()).apply()
    }

    @Synchronized
    fun storeStats(stats: List<JSONObject>) {
        val stored = JSONArray(preferences.getString(STATS, "[]"))
        stats.forEach { stored.put(it) }
        preferences.edit().putString(STATS, stored.toString()).apply()
    }

    @Synchronized
    fun uploadStats() {
        val stats = JSONArray(preferences.getString(STATS, "[]"))
        if (stats.length() == 0) return
        post("/v1/inapp/stats", JSONObject().put("stats", stats))
        preferences.edit().remove(STATS).apply()
    }

    /** Sends the running test session's batched events; they leave the cache once sent. */
    fun syncTestInAppEvents() {
        val meta = cache.testInAppMeta ?: return
        val events = synchronized(cache.testInAppEvents) { cache.testInAppEvents.toList() }
        if (events.isEmpty()) return
        post(
            "/v1/inapp/testinapp",
            JSONObject().put("campaign_id", meta.campaignId).put("test_inapp_version", meta.testInAppVersion)
                .put("events", JSONArray(events)),
        )
        synchronized(cache.testInAppEvents) { cache.testInAppEvents.subList(0, events.size).clear() }
    }

    fun storeTestInAppMeta(testInAppMeta: String) {
        preferences.edit().putString(TEST_INAPP_META, testInAppMeta).apply()
    }

    fun clearTestInAppSession() {
        preferences.edit().remove(TEST_INAPP_META).apply()
        synchronized(cache.testInAppEvents) { cache.testInAppEvents.clear() }
    }

    fun clearDataAndUpdateCache() {
        preferences.edit().clear().apply()
        updateCache()
    }

    fun onLogout(context: Context) {
        syncAndResetData(context)
    }

    fun syncAndResetData(context: Context) {
        try {
            uploadStats()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag syncAndResetData() : " }
        }
        clearDataAndUpdateCache()
    }

    private companion object {
        const val CAMPAIGNS = "campaigns"
        const val LAST_SYNC_TIME = "last_sync_time"
        const val SYNC_INTERVAL = "sync_interval"
        const val CAMPAIGN_STATES = "campaign_states"
        const val STATS = "stats"
        const val TEST_INAPP_META = "test_inapp_meta"
        const val DEFAULT_SYNC_INTERVAL = 900L
    }
}
