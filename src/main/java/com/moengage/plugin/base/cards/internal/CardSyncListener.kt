package com.moengage.plugin.base.cards.internal

import com.moengage.cards.core.listener.SyncCompleteListener
import com.moengage.cards.core.model.SyncCompleteData
import com.moengage.plugin.base.cards.internal.model.events.CardEventType
import com.moengage.plugin.base.internal.InstanceMeta
import org.json.JSONObject

/**
 * Sends a finished sync to the framework as an event of [eventType].
 */
internal class CardSyncListener(
    private val appId: String,
    private val eventType: CardEventType
) : SyncCompleteListener {

    override fun onSyncComplete(data: SyncCompleteData?) {
        if (data == null) {
            getLogger().log(1) { "MoECardsPlugin2.0.0_CardSyncListener onSyncComplete() : no instance for $appId" }
            return
        }
        val syncData = JSONObject().put("hasUpdates", data.hasUpdates).put("syncType", data.syncType.name)
        PluginInstanceProvider.getCardsEventHandlerForInstance(appId)
            .emit(eventType, payloadToJson(InstanceMeta(appId), syncData))
    }
}
