/*
 * Keeps the play and pause buttons in step with the video view: onPause shows play and hides
 * pause, and onStart does the reverse. Each callback first checks isPlaying(), so a notice that
 * disagrees with the view's real state changes nothing.
 */
package com.moengage.inapp.internal.engine

import android.widget.ImageView
import com.moengage.inapp.internal.listeners.VideoPlaybackListener
import com.moengage.inapp.internal.widgets.MoEVideoView

class VideoControllerPlaybackListener : VideoPlaybackListener {
    private val pauseButton: ImageView
    private val playButton: ImageView
    private val videoView: MoEVideoView

    internal constructor(moEVideoView: MoEVideoView, imageView: ImageView, imageView2: ImageView) {
        this.videoView = moEVideoView
        this.playButton = imageView
        this.pauseButton = imageView2
    }

    override fun onPause() {
        if (this.videoView.isPlaying()) {
            return
        }
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.pauseButton.setVisibility(8)
        this.playButton.setVisibility(0)
    }

    override fun onStart() {
        if (!this.videoView.isPlaying()) {
            return
        }
        this.playButton.setVisibility(8)
        this.pauseButton.setVisibility(0)
    }
}
