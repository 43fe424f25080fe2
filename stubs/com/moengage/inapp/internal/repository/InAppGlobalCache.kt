// Stand-in for the marketing SDK's in-app global cache (not served): the in-apps on screen, by
// instance and campaign id, as the view stand-ins add and remove them.
package com.moengage.inapp.internal.repository

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import java.util.concurrent.ConcurrentHashMap

object InAppGlobalCache {
    private val visibleInApps = ConcurrentHashMap<String, MutableMap<String, InAppConfigMeta>>()

    fun getAllVisibleInAppForInstance(sdkInstance: SdkInstance): Map<String, InAppConfigMeta> =
        visibleInApps[sdkInstance.instanceMeta.instanceId]?.toMap() ?: emptyMap()

    fun addVisibleInApp(sdkInstance: SdkInstance, inAppConfigMeta: InAppConfigMeta) {
        visibleInApps.getOrPut(sdkInstance.instanceMeta.instanceId) { ConcurrentHashMap() }[inAppConfigMeta.campaignId] =
            inAppConfigMeta
    }

    fun removeVisibleInApp(sdkInstance: SdkInstance, campaignId: String) {
        visibleInApps[sdkInstance.instanceMeta.instanceId]?.remove(campaignId)
    }
}
