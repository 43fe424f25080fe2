// Stand-in for the marketing SDK's in-app engine (a renderer, not rebuilt): it takes an in-app's
// view off the activity and tells the lifecycle listeners it is dismissed.
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.NudgeConfigMeta
import com.moengage.inapp.internal.model.enums.LifecycleType
import com.moengage.inapp.internal.repository.InAppGlobalCache

internal class InAppEngine(private val activity: Activity, private val sdkInstance: SdkInstance) {

    fun removeInApp(context: Context, inAppConfigMeta: InAppConfigMeta) {
        val view = activity.window.decorView.findViewWithTag<View>(inAppConfigMeta.campaignId)
        (view?.parent as? ViewGroup)?.removeView(view)
        InAppGlobalCache.removeVisibleInApp(sdkInstance, inAppConfigMeta.campaignId)
        if (inAppConfigMeta !is NudgeConfigMeta) InAppModuleManager.isInAppVisible = false
        InAppInstanceProvider.getControllerForInstance(sdkInstance)
            .notifyLifecycleChange(inAppConfigMeta, LifecycleType.DISMISS)
    }
}
