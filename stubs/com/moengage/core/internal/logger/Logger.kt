// Stand-in for the marketing SDK core's Logger (not served): writes to Android's log under the tag
// "MoEngage", up to the configured level.
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

class Logger(private val logLevel: Int) {

    fun log(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) {
        if (logLevel <= this.logLevel) write(logLevel, throwable, message())
    }

    companion object {
        fun print(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) {
            write(logLevel, throwable, message())
        }

        private fun write(logLevel: Int, throwable: Throwable?, message: String) {
            if (logLevel == LogLevel.ERROR) Log.e("MoEngage", message, throwable) else Log.i("MoEngage", message, throwable)
        }
    }
}
