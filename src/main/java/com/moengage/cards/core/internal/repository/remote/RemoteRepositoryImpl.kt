package com.moengage.cards.core.internal.repository.remote

import com.moengage.cards.core.internal.model.SyncData
import com.moengage.cards.core.internal.model.network.DeleteRequest
import com.moengage.cards.core.internal.model.network.StatsRequest
import com.moengage.cards.core.internal.model.network.SyncRequest
import com.moengage.core.internal.model.SdkInstance

internal class RemoteRepositoryImpl(
    private val apiManager: ApiManager,
    private val sdkInstance: SdkInstance
) {
    fun syncCards(request: SyncRequest): SyncData =
        ResponseParser(sdkInstance).parseSyncResponse(apiManager.syncCards(request))

    fun syncStats(request: StatsRequest) {
        apiManager.syncStats(request)
    }

    fun deleteCards(request: DeleteRequest) {
        apiManager.deleteCards(request)
    }
}
