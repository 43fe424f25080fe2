package com.moengage.cards.core.internal.repository.remote

import com.moengage.cards.core.internal.model.network.DeleteRequest
import com.moengage.cards.core.internal.model.network.StatsRequest
import com.moengage.cards.core.internal.model.network.SyncRequest
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.AuthorizationHandler
import com.moengage.core.internal.rest.RestClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the cards API calls and sends them through the core's network layer. A failed call
 * throws.
 */
internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val authorizationHandler: AuthorizationHandler
) {

    private fun body(request: BaseRequest, requestId: String): JSONObject {
        return JSONObject().put("unique_id", request.uniqueId).put("request_id", requestId)
    }

    fun syncCards(request: SyncRequest): JSONObject {
        val body = body(request, request.requestId)
            .put("last_sync_time", request.lastSyncTime)
            .put("card_ids", JSONArray(request.cardIdList))
        return RestClient.post(sdkInstance, authorizationHandler, "/v1/cards/sync", body)
    }

    fun syncStats(request: StatsRequest): JSONObject {
        val body = body(request, request.requestId).put("stats", request.payloadJson)
        return RestClient.post(sdkInstance, authorizationHandler, "/v1/cards/stats", body)
    }

    fun deleteCards(request: DeleteRequest): JSONObject {
        val body = body(request, request.requestId).put("card_ids", JSONArray(request.cardIds))
        return RestClient.post(sdkInstance, authorizationHandler, "/v1/cards/delete", body)
    }
}
