package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance

/**
 * Shows the campaigns that a tracked event triggers. Events tracked before the campaign meta is
 * synced wait for the sync.
 */
internal class TriggeredInAppHandler(private val context: Context, private val sdkInstance: SdkInstance) {
    private val pendingEvents = mutableListOf<Event>()
    private var isMetaSynced = false

    fun onEventTracked(event: Event) {
        synchronized(pendingEvents) {
            if (!isMetaSynced) {
                pendingEvents.add(event)
                return
            }
        }
        showTriggeredCampaigns(event)
    }

    fun onMetaSyncCompleted() {
        synchronized(pendingEvents) { isMetaSynced = true }
    }

    fun processPendingCampaignsIfAny() {
        val events = synchronized(pendingEvents) { pendingEvents.toList().also { pendingEvents.clear() } }
        events.forEach { showTriggeredCampaigns(it) }
    }

    fun deleteData() {
        synchronized(pendingEvents) {
            pendingEvents.clear()
            isMetaSynced = false
        }
    }

    private fun showTriggeredCampaigns(event: Event) {
        val campaigns = InAppInstanceProvider.getCacheForInstance(sdkInstance).campaigns
            .filter { it.campaignMeta.triggerEvent == event.name }
            .associateWith { event }
        if (campaigns.isEmpty()) return
        InAppInstanceProvider.getControllerForInstance(sdkInstance).showTriggerInAppIfPossible(context, campaigns)
    }
}
