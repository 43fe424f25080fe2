// Stand-in for the marketing SDK core's GlobalResources (not served).
package com.moengage.core.internal.global

import android.os.Handler
import android.os.Looper

object GlobalResources {
    val mainThread: Handler
        get() = Handler(Looper.getMainLooper())
}
