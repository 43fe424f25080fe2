// Stand-in for the marketing SDK core's CoreUtils (not served).
package com.moengage.core.internal.utils

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.model.AccountMeta

object CoreUtils {
    fun getApplicationContext(context: Context): Context = context.applicationContext ?: context

    fun accountMetaForInstance(sdkInstance: SdkInstance): AccountMeta =
        AccountMeta(sdkInstance.instanceMeta.instanceId)
}
