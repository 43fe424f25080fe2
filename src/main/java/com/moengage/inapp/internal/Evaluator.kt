package com.moengage.inapp.internal

import android.content.res.Configuration
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.internal.model.meta.InAppCampaign

internal class Evaluator(private val sdkInstance: SdkInstance) {

    /**
     * A screen that has only turned keeps what it showed before the turn; any other screen, or the
     * same one in the same orientation, may show an in-app.
     */
    fun canShowInAppOnScreen(lastScreenData: ScreenData?, currentActivityName: String, currentOrientation: Int): Boolean {
        lastScreenData ?: return true
        return lastScreenData.activityName != currentActivityName ||
            lastScreenData.activityOrientation == currentOrientation
    }

    /** Times and interval in seconds. */
    fun isServerSyncRequired(lastSyncTime: Long, currentTime: Long, syncInterval: Long, isInAppSynced: Boolean): Boolean =
        !isInAppSynced || lastSyncTime + syncInterval < currentTime

    /**
     * A campaign may be shown while it has not expired nor been shown its maximum number of times,
     * on its screen if it names one, in the current orientation and in the app's current context.
     */
    fun isCampaignEligibleForDisplay(
        campaign: InAppCampaign,
        shownCount: Int,
        supportedOrientations: Set<String>,
        currentActivityName: String,
        currentOrientation: Int,
        inAppContext: Set<String>,
    ): Boolean {
        val meta = campaign.campaignMeta
        val orientation = if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) "LANDSCAPE" else "PORTRAIT"
        val isEligible = meta.expiryTime > currentSeconds() &&
            (meta.displayControl.maxCount <= 0 || shownCount < meta.displayControl.maxCount) &&
            (meta.displayControl.rules.screenName == null || meta.displayControl.rules.screenName == currentActivityName) &&
            (supportedOrientations.isEmpty() || orientation in supportedOrientations) &&
            isCampaignValidInContext(sdkInstance, inAppContext, meta.displayControl.rules.context)
        sdkInstance.logger.log { "InApp_8.2.0_Evaluator isCampaignEligibleForDisplay() : ${meta.campaignId}: $isEligible" }
        return isEligible
    }
}
