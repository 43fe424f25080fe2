// Stand-in for the marketing SDK core's CoreUtils (not served).
package com.moengage.core.internal.utils

import android.app.NotificationManager
import android.content.Context
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.DeviceType
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.model.AccountMeta

object CoreUtils {
    fun getApplicationContext(context: Context): Context = context.applicationContext ?: context

    fun accountMetaForInstance(sdkInstance: SdkInstance): AccountMeta =
        AccountMeta(sdkInstance.instanceMeta.instanceId)

    /** A tablet has a smallest width of 600dp or more. */
    fun getDeviceType(context: Context): DeviceType =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.MOBILE

    fun isNotificationEnabled(context: Context): Boolean =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()

    fun postOnMainThread(block: () -> Unit) {
        GlobalResources.mainThread.post(block)
    }
}
