// Stand-in for the marketing SDK core's StorageProvider (not served): one database per instance.
package com.moengage.core.internal.storage.database

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import java.util.WeakHashMap

object StorageProvider {
    private val adapters = WeakHashMap<SdkInstance, DbAdapter>()

    fun getDbAdapter(context: Context, sdkInstance: SdkInstance): DbAdapter = synchronized(adapters) {
        adapters.getOrPut(sdkInstance) {
            DbAdapter(context.applicationContext, "MOEInteractions_" + sdkInstance.instanceMeta.instanceId)
        }
    }
}
