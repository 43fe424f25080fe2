// Stand-in for the marketing SDK core's log levels (not served).
package com.moengage.core

object LogLevel {
    const val ERROR = 1
    const val DEBUG = 4
    const val VERBOSE = 5
}
