// Stand-in for the marketing SDK core's MoEAnalyticsHelper (not served): keeps each tracked event
// in the instance's DATAPOINTS table.
package com.moengage.core.analytics

import android.content.ContentValues
import android.content.Context
import com.moengage.core.Properties
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.inapp.InAppManager
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.storage.database.StorageProvider
import com.moengage.core.internal.utils.currentMillis
import org.json.JSONObject

object MoEAnalyticsHelper {

    fun trackEvent(context: Context, eventName: String, properties: Properties, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: return
        val event = JSONObject()
            .put("name", eventName)
            .put("attributes", JSONObject(properties.attributes as Map<*, *>))
            .put("non_interactive", !properties.isInteractive)
            .put("time", currentMillis())
        sdkInstance.logger.log { "Core_MoEAnalyticsHelper trackEvent() : $event" }
        sdkInstance.taskHandler.submitRunnable {
            val values = ContentValues()
            values.put("event", event.toString())
            StorageProvider.getDbAdapter(context, sdkInstance).insert("DATAPOINTS", values)
        }
        InAppManager.onEventTracked(context, sdkInstance, Event(eventName, properties.attributes.toMap()))
    }
}
