package com.moengage.inapp.internal

import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.model.SdkInstance

/**
 * Shows the campaign that a push names in its bundle, if the synced meta holds it.
 */
internal class PushToInAppHandler(private val sdkInstance: SdkInstance) {

    fun shownInApp(context: Context, pushPayload: Bundle) {
        val campaignId = pushPayload.getString(PUSH_CAMPAIGN_ID) ?: return
        sdkInstance.taskHandler.submitRunnable {
            val campaign = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .getInAppCampaignById(campaignId)
            if (campaign == null) {
                sdkInstance.logger.log { "InApp_8.2.0_PushToInAppHandler shownInApp() : no campaign $campaignId" }
                return@submitRunnable
            }
            showCampaign(context, sdkInstance, campaign, null)
        }
    }

    companion object {
        const val PUSH_CAMPAIGN_ID = "moe_inapp_cid"
    }
}
