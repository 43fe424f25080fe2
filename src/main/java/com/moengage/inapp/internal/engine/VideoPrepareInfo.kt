/*
 * Builds, only when invoked, a log line with the player's current position, video height and
 * width, and their width-to-height ratio.
 */
package com.moengage.inapp.internal.engine

import android.media.MediaPlayer

internal class VideoPrepareInfo : Function0<String> {
    private val helper: NudgesViewEngineHelper

    private val mediaPlayer: MediaPlayer

    constructor(nudgesViewEngineHelper: NudgesViewEngineHelper, mediaPlayer: MediaPlayer) {
        this.helper = nudgesViewEngineHelper
        this.mediaPlayer = mediaPlayer
    }

    override fun invoke(): String {
        // The width becomes a Float first, so a zero height gives Infinity, or NaN when the width
        // is zero too, and never an exception.
        return this.helper.tag + " createVideoView(): onPrepareListener(): currentPosition= " + this.mediaPlayer.getCurrentPosition() + " videoHeight= " + this.mediaPlayer.getVideoHeight() + " videoWidth= " + this.mediaPlayer.getVideoWidth() + " aspectRatio= " + (this.mediaPlayer.getVideoWidth().toFloat() / this.mediaPlayer.getVideoHeight())
    }
}
