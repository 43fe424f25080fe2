// Stand-in for the marketing SDK's nudge view engine (a renderer, not rebuilt): the members its
// animator, video and log classes use; a prepared video starts, a nudge is placed by its position,
// and the in-apps on screen are taken off when the app goes to the background.
package com.moengage.inapp.internal.engine

import android.content.Context
import android.media.MediaPlayer
import android.view.Gravity
import android.widget.FrameLayout
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.inapp.internal.InAppEngine
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.model.MediaMeta
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.repository.InAppGlobalCache
import com.moengage.inapp.internal.widgets.MoEVideoView
import com.moengage.inapp.model.enums.InAppPosition

interface OnInAppDisplaySizeChangeListener {
    fun onDisplaySizeChangeStart(displaySize: DisplaySize)
    fun onDisplaySizeChangeEnd(displaySize: DisplaySize)
}

class NudgesViewEngineHelper(val sdkInstance: SdkInstance, val payload: NativeCampaignPayload) {
    val tag = "InApp_8.2.0_NudgesViewEngineHelper"
    var onInAppDisplaySizeChangeListener: OnInAppDisplaySizeChangeListener? = null

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun onVideoPrepared(
            helper: NudgesViewEngineHelper,
            mediaMeta: MediaMeta,
            frameLayout: FrameLayout,
            containerStyle: ContainerStyle,
            videoView: MoEVideoView,
            viewDimension: ViewDimension,
            viewDimension2: ViewDimension,
            mediaPlayer: MediaPlayer,
        ) {
            helper.sdkInstance.logger.log(message = VideoPrepareInfo(helper, mediaPlayer))
            videoView.start()
        }
    }
}

internal fun setLayoutGravity(sdkInstance: SdkInstance, layoutParams: FrameLayout.LayoutParams, position: InAppPosition) {
    layoutParams.gravity = when (position) {
        InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
    }
    sdkInstance.logger.log { "InApp_8.2.0_ViewEngineUtils setLayoutGravity() : $position" }
}

internal fun removeViewOnAppBackgroundIfRequired(context: Context, sdkInstance: SdkInstance) {
    val activity = InAppModuleManager.activity ?: return
    InAppGlobalCache.getAllVisibleInAppForInstance(sdkInstance).values.forEach {
        CoreUtils.postOnMainThread { InAppEngine(activity, sdkInstance).removeInApp(context, it) }
    }
}
