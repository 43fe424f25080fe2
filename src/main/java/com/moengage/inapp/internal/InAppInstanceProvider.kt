package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.inapp.internal.repository.InAppCache
import com.moengage.inapp.internal.repository.InAppRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds one controller, cache, repository, delivery logger, triggered handler and test in-app event
 * processor per SDK instance id, each created on first request and kept for the life of the
 * process.
 */
internal object InAppInstanceProvider {
    private val controllers = ConcurrentHashMap<String, InAppController>()
    private val caches = ConcurrentHashMap<String, InAppCache>()
    private val repositories = ConcurrentHashMap<String, InAppRepository>()
    private val deliveryLoggers = ConcurrentHashMap<String, DeliveryLogger>()
    private val triggeredHandlers = ConcurrentHashMap<String, TriggeredInAppHandler>()
    private val eventProcessors = ConcurrentHashMap<String, TestInAppEventProcessor>()

    fun getControllerForInstance(sdkInstance: SdkInstance): InAppController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppController(sdkInstance) }

    fun getCacheForInstance(sdkInstance: SdkInstance): InAppCache =
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppCache() }

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): InAppRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            InAppRepository(CoreUtils.getApplicationContext(context), sdkInstance, getCacheForInstance(sdkInstance))
        }

    fun getDeliveryLoggerForInstance(sdkInstance: SdkInstance): DeliveryLogger =
        deliveryLoggers.getOrPut(sdkInstance.instanceMeta.instanceId) { DeliveryLogger(sdkInstance) }

    fun getTriggeredInAppHandlerInstance(context: Context, sdkInstance: SdkInstance): TriggeredInAppHandler =
        triggeredHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            TriggeredInAppHandler(CoreUtils.getApplicationContext(context), sdkInstance)
        }

    fun getEventProcessorForInstance(sdkInstance: SdkInstance): TestInAppEventProcessor =
        eventProcessors.getOrPut(sdkInstance.instanceMeta.instanceId) { TestInAppEventProcessor(sdkInstance) }
}
