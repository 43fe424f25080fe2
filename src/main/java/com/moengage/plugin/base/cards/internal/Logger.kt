package com.moengage.plugin.base.cards.internal

import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger

private val logger = Logger(LogLevel.VERBOSE)

internal fun getLogger(): Logger = logger
