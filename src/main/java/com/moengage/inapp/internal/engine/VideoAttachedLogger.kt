/*
 * Builds, only when invoked, a log line from the helper's tag: the video view was attached and
 * playback starts.
 */
package com.moengage.inapp.internal.engine

internal class VideoAttachedLogger : Function0<String> {
    private val helper: NudgesViewEngineHelper

    constructor(nudgesViewEngineHelper: NudgesViewEngineHelper) {
        this.helper = nudgesViewEngineHelper
    }

    override fun invoke(): String {
        return this.helper.tag + " createVideoView(): view attached to window now playing video"
    }
}
