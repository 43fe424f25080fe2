// Stand-in for the marketing SDK's test in-app event helper (not served): each event is handed to
// the instance's test in-app event processor, which batches it while a test session runs.
package com.moengage.inapp.internal.testinapp

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.model.testinapp.TestInAppEventTrackingData
import com.moengage.inapp.model.enums.InAppPosition
import org.json.JSONObject

object TestInAppEventHelper {

    fun trackShowInAppTriggeredEvent(sdkInstance: SdkInstance) {
        trackTestInAppEvent(sdkInstance, TestInAppEventTrackingData("TEST_INAPP_SHOW_TRIGGERED"))
    }

    fun trackInAppShownEvent(sdkInstance: SdkInstance, campaignId: String) {
        trackTestInAppEvent(
            sdkInstance,
            TestInAppEventTrackingData("TEST_INAPP_SHOWN", JSONObject().put("campaign_id", campaignId)),
        )
    }

    fun trackShowNudgeTriggeredEvent(sdkInstance: SdkInstance, position: InAppPosition) {
        trackTestInAppEvent(
            sdkInstance,
            TestInAppEventTrackingData("TEST_INAPP_SHOW_NUDGE_TRIGGERED", JSONObject().put("position", position.name)),
        )
    }

    fun trackTestInAppEvent(sdkInstance: SdkInstance, data: TestInAppEventTrackingData) {
        InAppInstanceProvider.getEventProcessorForInstance(sdkInstance).trackEvent(data)
    }
}
