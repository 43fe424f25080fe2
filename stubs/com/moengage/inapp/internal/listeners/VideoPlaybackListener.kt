// Stand-in for the marketing SDK's in-app video playback listener (not served).
package com.moengage.inapp.internal.listeners

interface VideoPlaybackListener {
    fun onPause()
    fun onStart()
}
