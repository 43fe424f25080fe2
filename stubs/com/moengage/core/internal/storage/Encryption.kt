// Stand-in for the marketing SDK core's storage encryption (not served): storage encryption needs
// the security module, which is not configured here, so values are stored as they are.
package com.moengage.core.internal.storage

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

fun encryptValueIfRequired(context: Context, sdkInstance: SdkInstance, value: String): String = value

fun decryptValueIfRequired(context: Context, sdkInstance: SdkInstance, value: String): String = value
