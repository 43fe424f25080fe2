package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.enums.EvaluationStatusCode
import org.json.JSONObject

/**
 * Collects why campaigns were not shown; the stats go to storage and from there to the server.
 */
internal class DeliveryLogger(private val sdkInstance: SdkInstance) {
    private val stats = mutableListOf<JSONObject>()

    fun logImpressionStageFailure(campaignPayload: CampaignPayload, statusCode: EvaluationStatusCode) {
        sdkInstance.logger.log {
            "InApp_8.2.0_DeliveryLogger logImpressionStageFailure() : ${campaignPayload.campaignId} $statusCode"
        }
        synchronized(stats) {
            stats.add(
                JSONObject()
                    .put("campaign_id", campaignPayload.campaignId)
                    .put("reason", statusCode.name)
                    .put("time", currentMillis()),
            )
        }
    }

    fun writeStatsToStorage(context: Context) {
        val pending = synchronized(stats) { stats.toList().also { stats.clear() } }
        if (pending.isEmpty()) return
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).storeStats(pending)
    }
}
