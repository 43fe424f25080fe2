/*
 * Builds a log line only when invoked, joining the helper's tag with the display size fixed at
 * construction, to mark the end of a resizeable nudge's display size change.
 */
package com.moengage.inapp.internal.engine

import com.moengage.inapp.internal.model.enums.DisplaySize

internal class ResizeableNudgeDisplayEndLogger : Function0<String> {
    private val currentDisplaySize: DisplaySize
    private val helper: NudgesViewEngineHelper

    constructor(nudgesViewEngineHelper: NudgesViewEngineHelper, displaySize: DisplaySize) {
        this.helper = nudgesViewEngineHelper
        this.currentDisplaySize = displaySize
    }

    override fun invoke(): String {
        return this.helper.tag + " handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeEnd(): currentDisplaySize: " + this.currentDisplaySize
    }
}
