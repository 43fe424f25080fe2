// Stand-in for the marketing SDK's plugin-base logger (not served): one core logger for each plugin
// name, at the most verbose level.
package com.moengage.plugin.base.internal.logger

import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger
import java.util.concurrent.ConcurrentHashMap

private val loggers = ConcurrentHashMap<String, Logger>()

fun getLogger(prefix: String, suffix: String): Logger = loggers.getOrPut(prefix + suffix) { Logger(LogLevel.VERBOSE) }
