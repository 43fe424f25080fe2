// Stand-in for the marketing SDK's in-app view handler (a renderer, not rebuilt): it puts a plain
// view tagged with the campaign's id on the current activity, a nudge at its position, and tells
// the controller the in-app is shown.
package com.moengage.inapp.internal

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.configmeta.HtmlInAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.NudgeConfigMeta
import com.moengage.inapp.internal.repository.InAppGlobalCache

internal class ViewHandler(private val sdkInstance: SdkInstance) {

    fun buildAndShowInApp(context: Context, payload: CampaignPayload) {
        CoreUtils.postOnMainThread {
            val activity = InAppModuleManager.activity ?: return@postOnMainThread
            val accountId = sdkInstance.instanceMeta.instanceId
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            val configMeta = if (payload is NativeCampaignPayload && payload.templateType == "NON_INTRUSIVE") {
                setLayoutGravity(sdkInstance, layoutParams, payload.position)
                NudgeConfigMeta(
                    accountId, payload.campaignId, payload.primaryContainer, payload.supportedOrientations,
                    payload.position, payload.inAppType, payload.templateType, payload.campaignName,
                    payload.campaignContext, payload.primaryContainer,
                )
            } else if (InAppModuleManager.isInAppVisible) {
                return@postOnMainThread
            } else {
                layoutParams.gravity = Gravity.CENTER
                InAppModuleManager.isInAppVisible = true
                if (payload is HtmlCampaignPayload) {
                    HtmlInAppConfigMeta(accountId, payload)
                } else {
                    InAppConfigMeta(
                        accountId, payload.campaignId, -1, payload.supportedOrientations, "NATIVE",
                        payload.templateType, payload.campaignName, payload.campaignContext, -1,
                    )
                }
            }
            val view = TextView(activity)
            view.tag = payload.campaignId
            view.text = payload.campaignName
            activity.addContentView(view, layoutParams)
            InAppGlobalCache.addVisibleInApp(sdkInstance, configMeta)
            InAppInstanceProvider.getControllerForInstance(sdkInstance).onInAppShown(activity, payload)
        }
    }
}
