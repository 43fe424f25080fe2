/*
 * Builds, when invoked, a log line from the helper's tag saying setVolume() found no initialized
 * media player.
 */
package com.moengage.inapp.internal.engine

internal class VolumeUpdateLogger : Function0<String> {
    private val helper: NudgesViewEngineHelper

    constructor(nudgesViewEngineHelper: NudgesViewEngineHelper) {
        this.helper = nudgesViewEngineHelper
    }

    override fun invoke(): String {
        return this.helper.tag + " setVolume(): media player not initialized"
    }
}
