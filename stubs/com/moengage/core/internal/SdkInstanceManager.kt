// Stand-in for the marketing SDK core's SdkInstanceManager (not served): the initialised instances
// by app id, and the start of an instance from the app's MoEngage configuration.
package com.moengage.core.internal

import com.moengage.core.LogLevel
import com.moengage.core.MoEngage
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.inapp.InAppManager
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

object SdkInstanceManager {
    private val instances = ConcurrentHashMap<String, SdkInstance>()

    @Volatile
    private var defaultInstance: SdkInstance? = null

    val allInstances: Collection<SdkInstance>
        get() = instances.values

    fun getDefaultInstance(): SdkInstance? = defaultInstance

    fun getInstanceForAppId(appId: String): SdkInstance? = instances[appId]

    fun getSdkInstance(appId: String): SdkInstance? = instances[appId]

    /** Keeps the instance, then joins the modules and the app's lifecycle to it. */
    fun initialiseDefaultInstance(moEngage: MoEngage) {
        val builder = moEngage.builder
        val sdkInstance = SdkInstance(
            InstanceMeta(builder.appId, true),
            builder.dataCenter,
            Logger(builder.logConfig?.level ?: LogLevel.ERROR)
        )
        instances[builder.appId] = sdkInstance
        defaultInstance = sdkInstance
        CardManager.initialiseModule(builder.application)
        InAppManager.initialiseModule(builder.application)
        LifecycleManager.registerFor(builder.application)
    }
}
