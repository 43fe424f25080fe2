// Stand-in for the marketing SDK's in-app listeners (not served).
package com.moengage.inapp.listeners

import com.moengage.inapp.model.InAppData
import com.moengage.inapp.model.SelfHandledCampaignData

/** Gets the self-handled campaign to show, or null when none is eligible. */
fun interface SelfHandledAvailableListener {
    fun onSelfHandledAvailable(data: SelfHandledCampaignData?)
}

interface InAppLifeCycleListener {
    fun onShown(inAppData: InAppData)
    fun onDismiss(inAppData: InAppData)
}
