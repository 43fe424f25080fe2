// Stand-in for the marketing SDK core's utility functions (not served).
package com.moengage.core.internal.utils

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.model.AccountMeta

fun accountMetaForInstance(sdkInstance: SdkInstance): AccountMeta = CoreUtils.accountMetaForInstance(sdkInstance)

fun currentMillis(): Long = System.currentTimeMillis()

fun currentSeconds(): Long = System.currentTimeMillis() / 1000
