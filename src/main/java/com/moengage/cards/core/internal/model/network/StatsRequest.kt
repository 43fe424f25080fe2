package com.moengage.cards.core.internal.model.network

import com.moengage.core.internal.model.network.BaseRequest
import org.json.JSONArray

/**
 * This class holds the data required to construct the params that will be appended to the Network
 * call for Pushing the Stats.
 */
internal class StatsRequest(
    baseRequest: BaseRequest,
    val requestId: String,
    val payloadJson: JSONArray
) : BaseRequest(baseRequest)
