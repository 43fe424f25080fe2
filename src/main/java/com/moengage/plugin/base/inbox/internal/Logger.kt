/*
 * Provides one logger shared across the inbox plugin, created on first use.
 */
package com.moengage.plugin.base.inbox.internal

import com.moengage.core.internal.logger.Logger
import com.moengage.plugin.base.internal.logger.getLogger

internal val logger: Logger by lazy { getLogger("MoEInboxPlugin_4.0.0_", "") }
