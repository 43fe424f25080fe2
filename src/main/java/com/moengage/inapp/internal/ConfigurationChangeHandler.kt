package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignPayload
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the last in-app shown for each instance, for when the screen's configuration changes.
 */
internal class ConfigurationChangeHandler private constructor() {
    private val lastShownPayloads = ConcurrentHashMap<String, CampaignPayload>()

    fun saveLastInAppShownData(campaignPayload: CampaignPayload, sdkInstance: SdkInstance) {
        lastShownPayloads[sdkInstance.instanceMeta.instanceId] = campaignPayload
    }

    companion object {
        private val instance = ConfigurationChangeHandler()

        fun getInstance(): ConfigurationChangeHandler = instance
    }
}
