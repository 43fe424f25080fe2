package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.SelfHandledCampaignPayload
import com.moengage.inapp.internal.model.enums.SessionTerminationMeta
import com.moengage.inapp.internal.model.enums.StateUpdateType
import com.moengage.inapp.internal.model.meta.CampaignMeta
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.model.CampaignData
import com.moengage.inapp.model.SelfHandledCampaignData
import com.moengage.inapp.model.enums.InAppPosition

private const val NON_INTRUSIVE = "NON_INTRUSIVE"
private const val SELF_HANDLED = "SELF_HANDLED"

private fun isEligible(context: Context, sdkInstance: SdkInstance, campaign: InAppCampaign): Boolean {
    val repository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
    val payload = repository.getCampaignPayload(campaign.campaignMeta.campaignId) ?: return false
    return Evaluator(sdkInstance).isCampaignEligibleForDisplay(
        campaign,
        repository.getShownCount(campaign.campaignMeta.campaignId),
        payload.supportedOrientations,
        InAppModuleManager.currentActivityName,
        InAppModuleManager.activity?.let { getCurrentOrientation(it) } ?: 0,
        InAppInstanceProvider.getCacheForInstance(sdkInstance).inAppContext,
    )
}

/** A self-handled payload goes to the listener, any other is drawn on the current activity. */
private fun display(
    context: Context,
    sdkInstance: SdkInstance,
    payload: CampaignPayload,
    listener: SelfHandledAvailableListener?,
) {
    if (payload is SelfHandledCampaignPayload) {
        val data = SelfHandledCampaignData(
            CampaignData(payload.campaignId, payload.campaignName, payload.campaignContext),
            payload.dataPayload,
        )
        listener?.let { CoreUtils.postOnMainThread { it.onSelfHandledAvailable(data) } }
        return
    }
    InAppInstanceProvider.getControllerForInstance(sdkInstance).viewHandler.buildAndShowInApp(context, payload)
}

/** Shows the campaign, after its delay if it has one. */
internal fun showCampaign(
    context: Context,
    sdkInstance: SdkInstance,
    campaign: InAppCampaign,
    listener: SelfHandledAvailableListener?,
) {
    val payload = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        .getCampaignPayload(campaign.campaignMeta.campaignId) ?: return
    if (campaign.campaignMeta.displayControl.delay > 0) {
        InAppInstanceProvider.getControllerForInstance(sdkInstance).scheduleInApp(context, campaign, payload, listener)
        return
    }
    display(context, sdkInstance, payload, listener)
}

/** Shows the eligible campaign of highest priority among the synced ones that [filter] takes. */
private fun showBestCampaign(
    context: Context,
    sdkInstance: SdkInstance,
    listener: SelfHandledAvailableListener?,
    filter: (CampaignMeta) -> Boolean,
): Boolean {
    val campaign = InAppInstanceProvider.getCacheForInstance(sdkInstance).campaigns
        .filter { it.campaignMeta.triggerEvent == null && filter(it.campaignMeta) && isEligible(context, sdkInstance, it) }
        .maxByOrNull { it.campaignMeta.priority } ?: return false
    showCampaign(context, sdkInstance, campaign, listener)
    return true
}

internal fun getAppOpenJob(context: Context, sdkInstance: SdkInstance) = Job("INAPP_APP_OPEN_TASK", false) {
    val controller = InAppInstanceProvider.getControllerForInstance(sdkInstance)
    controller.handleTestInAppSession(context)
    controller.syncMeta(context)
}

internal fun getShowInAppJob(context: Context, sdkInstance: SdkInstance) = Job("INAPP_SHOW_TASK", false) {
    showBestCampaign(context, sdkInstance, null) {
        it.templateType != NON_INTRUSIVE && it.templateType != SELF_HANDLED
    }
}

internal fun getShowNudgeJob(context: Context, sdkInstance: SdkInstance, inAppPosition: InAppPosition) =
    Job("INAPP_SHOW_NUDGE_TASK", false) {
        showBestCampaign(context, sdkInstance, null) {
            it.templateType == NON_INTRUSIVE && it.position == inAppPosition
        }
        InAppInstanceProvider.getControllerForInstance(sdkInstance).processPendingNudgeDisplayRequest(context)
    }

internal fun getSelfHandledInAppJob(
    context: Context,
    sdkInstance: SdkInstance,
    listener: SelfHandledAvailableListener,
) = Job("INAPP_SELF_HANDLED_TASK", false) {
    if (!showBestCampaign(context, sdkInstance, listener) { it.templateType == SELF_HANDLED }) {
        CoreUtils.postOnMainThread { listener.onSelfHandledAvailable(null) }
    }
}

internal fun getShowTriggerJob(
    context: Context,
    sdkInstance: SdkInstance,
    campaigns: Map<InAppCampaign, Event>,
    listener: SelfHandledAvailableListener?,
) = Job("INAPP_SHOW_TRIGGER_TASK", false) {
    campaigns.keys.filter { isEligible(context, sdkInstance, it) }
        .maxByOrNull { it.campaignMeta.priority }
        ?.let { showCampaign(context, sdkInstance, it, listener) }
}

internal fun getDelayInAppJob(
    context: Context,
    sdkInstance: SdkInstance,
    inAppCampaign: InAppCampaign,
    campaignPayload: CampaignPayload,
    selfHandledAvailableListener: SelfHandledAvailableListener?,
) = Job("INAPP_DELAY_TASK", false) {
    InAppInstanceProvider.getCacheForInstance(sdkInstance).scheduledCampaigns.remove(campaignPayload.campaignId)
    if (isEligible(context, sdkInstance, inAppCampaign)) {
        display(context, sdkInstance, campaignPayload, selfHandledAvailableListener)
    }
}

internal fun getUpdateCampaignStatusJob(
    context: Context,
    sdkInstance: SdkInstance,
    type: StateUpdateType,
    identifier: String,
) = Job("INAPP_UPDATE_CAMPAIGN_STATUS_TASK", false) {
    sdkInstance.logger.log { "InApp_8.2.0_Jobs updateCampaignStatus() : $identifier $type" }
    InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).updateCampaignState(identifier, currentMillis())
}

internal fun getUpdateSelfHandledCampaignStatusJob(
    context: Context,
    sdkInstance: SdkInstance,
    type: StateUpdateType,
    campaignId: String,
) = getUpdateCampaignStatusJob(context, sdkInstance, type, campaignId)

internal fun getUploadStatsJob(context: Context, sdkInstance: SdkInstance) = Job("INAPP_UPLOAD_STATS_TASK", false) {
    InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).writeStatsToStorage(context)
    InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).uploadStats()
}

internal fun getTestInAppEventSyncJob(context: Context, sdkInstance: SdkInstance) =
    Job("TEST_INAPP_EVENT_SYNC_TASK", false) {
        InAppInstanceProvider.getEventProcessorForInstance(sdkInstance).processPendingTestInAppEvents()
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncTestInAppEvents()
    }

/** Sends the ended session's events, clears it, then lets the controller start what waits. */
internal fun getTestInAppSessionTerminationJob(
    context: Context,
    sdkInstance: SdkInstance,
    sessionTerminationMeta: SessionTerminationMeta,
) = Job("TEST_INAPP_SESSION_TERMINATION_TASK", false) {
    val controller = InAppInstanceProvider.getControllerForInstance(sdkInstance)
    controller.updateSessionTerminationInProgressState(true)
    try {
        InAppInstanceProvider.getEventProcessorForInstance(sdkInstance).processPendingTestInAppEvents()
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncTestInAppEvents()
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "InApp_8.2.0_Jobs sessionTermination() : " }
    }
    controller.shutDownTestInAppPeriodicFlush()
    controller.clearTestInAppSession(context)
    controller.updateSessionTerminationInProgressState(false)
    controller.onSessionTerminated(context, sessionTerminationMeta)
}
