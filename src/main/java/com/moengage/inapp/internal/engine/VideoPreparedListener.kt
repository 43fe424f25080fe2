/*
 * Carries the state a video nudge needs once its media is ready: media metadata, frame layout,
 * container style, video view and two view dimensions, all fixed at construction. No work is done
 * here; onPrepared passes them unchanged, with the player, to NudgesViewEngineHelper's static
 * onVideoPrepared, with the helper as first argument.
 */
package com.moengage.inapp.internal.engine

import android.media.MediaPlayer
import android.widget.FrameLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.MediaMeta
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.widgets.MoEVideoView

// Forwards the media player's prepared callback to the helper with the captured video state
class VideoPreparedListener : MediaPlayer.OnPreparedListener {
    val helper: NudgesViewEngineHelper
    val mediaMeta: MediaMeta
    val frameLayout: FrameLayout
    val containerStyle: ContainerStyle
    val videoView: MoEVideoView
    val viewDimension: ViewDimension
    val viewDimension2: ViewDimension

    constructor(nudgesViewEngineHelper: NudgesViewEngineHelper, mediaMeta: MediaMeta, frameLayout: FrameLayout, containerStyle: ContainerStyle, moEVideoView: MoEVideoView, viewDimension: ViewDimension, viewDimension2: ViewDimension) {
        this.helper = nudgesViewEngineHelper
        this.mediaMeta = mediaMeta
        this.frameLayout = frameLayout
        this.containerStyle = containerStyle
        this.videoView = moEVideoView
        this.viewDimension = viewDimension
        this.viewDimension2 = viewDimension2
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        // The argument order must match onVideoPrepared; both dimensions share one type, so
        // swapping them would still compile.
        NudgesViewEngineHelper.onVideoPrepared(this.helper, this.mediaMeta, this.frameLayout, this.containerStyle, this.videoView, this.viewDimension, this.viewDimension2, mediaPlayer)
    }
}
