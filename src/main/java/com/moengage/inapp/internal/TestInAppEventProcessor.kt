package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.inapp.internal.model.testinapp.TestInAppEventTrackingData
import org.json.JSONObject

/**
 * Test in-app events wait here until processed; processing batches them for the running test
 * session, or drops them when no session runs.
 */
internal class TestInAppEventProcessor(private val sdkInstance: SdkInstance) {
    private val pendingEvents = mutableListOf<JSONObject>()

    fun trackEvent(data: TestInAppEventTrackingData) {
        synchronized(pendingEvents) {
            pendingEvents.add(
                JSONObject().put("name", data.eventName).put("attributes", data.attributes).put("time", currentMillis()),
            )
        }
    }

    fun processPendingTestInAppEvents() {
        val events = synchronized(pendingEvents) { pendingEvents.toList().also { pendingEvents.clear() } }
        val cache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        if (cache.testInAppMeta == null) return
        synchronized(cache.testInAppEvents) { cache.testInAppEvents.addAll(events) }
    }
}
