// Stand-in for the marketing SDK's test in-app models (not served).
package com.moengage.inapp.internal.model.testinapp

import org.json.JSONObject

class TestInAppCampaignData(val campaignId: String, val testInAppVersion: String)

class TestInAppEventTrackingData(val eventName: String, val attributes: JSONObject = JSONObject())

data class TestInAppMeta(
    val campaignId: String,
    val campaignAttributes: JSONObject,
    val sessionStartTime: Long,
    val testInAppVersion: String,
)
