package com.moengage.cards.core.internal.model.network

import com.moengage.core.internal.model.network.BaseRequest

/**
 * This class holds the data required to construct the params that will be appended to the Network
 * call for syncing the data.
 */
internal class SyncRequest(
    baseRequest: BaseRequest,
    val requestId: String,
    val lastSyncTime: Long,
    val cardIdList: List<String>
) : BaseRequest(baseRequest)
