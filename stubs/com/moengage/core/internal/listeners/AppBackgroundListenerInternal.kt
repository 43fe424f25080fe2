// Stand-in for the marketing SDK core's AppBackgroundListenerInternal (not served).
package com.moengage.core.internal.listeners

import android.content.Context

interface AppBackgroundListenerInternal {
    fun onAppBackground(context: Context)
}
