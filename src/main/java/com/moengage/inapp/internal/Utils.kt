package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.SelfHandledCampaignPayload
import com.moengage.inapp.internal.model.meta.CampaignMeta
import com.moengage.inapp.internal.model.meta.DisplayControl
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.meta.Rules
import com.moengage.inapp.internal.model.testinapp.TestInAppMeta
import com.moengage.inapp.model.CampaignData
import com.moengage.inapp.model.enums.InAppPosition
import org.json.JSONArray
import org.json.JSONObject

internal fun getCurrentOrientation(activity: Activity): Int = activity.resources.configuration.orientation

internal fun NativeCampaignPayload.getContainerIdFromCampaignPayload(): Int = primaryContainer

/** A campaign with no context rule is valid anywhere; one with a rule needs one of its contexts. */
internal fun isCampaignValidInContext(
    sdkInstance: SdkInstance,
    inAppContext: Set<String>,
    campaignContext: Set<String>?,
): Boolean {
    val isValid = campaignContext.isNullOrEmpty() || campaignContext.any { it in inAppContext }
    sdkInstance.logger.log { "InApp_8.2.0_Utils isCampaignValidInContext() : $campaignContext in $inAppContext: $isValid" }
    return isValid
}

/** The impression, as a non-interactive event. */
internal fun trackInAppShown(context: Context, sdkInstance: SdkInstance, campaignData: CampaignData) {
    val properties = Properties()
        .addAttribute("campaign_id", campaignData.campaignId)
        .addAttribute("campaign_name", campaignData.campaignName)
        .setNonInteractive()
    campaignData.campaignContext.keys().forEach { properties.addAttribute(it, campaignData.campaignContext.get(it)) }
    MoEAnalyticsHelper.trackEvent(context, "MOE_IN_APP_SHOWN", properties, sdkInstance.instanceMeta.instanceId)
}

internal fun testInAppMetaToJson(meta: TestInAppMeta): JSONObject =
    JSONObject()
        .put("campaignId", meta.campaignId)
        .put("campaignAttributes", meta.campaignAttributes)
        .put("sessionStartTime", meta.sessionStartTime)
        .put("testInAppVersion", meta.testInAppVersion)

internal fun testInAppMetaFromJson(json: JSONObject): TestInAppMeta =
    TestInAppMeta(
        json.getString("campaignId"),
        json.getJSONObject("campaignAttributes"),
        json.getLong("sessionStartTime"),
        json.getString("testInAppVersion"),
    )

private fun stringSet(array: JSONArray?): Set<String>? =
    array?.let { (0 until it.length()).map { index -> it.getString(index) }.toSet() }

/** A campaign of the meta sync; times in seconds. */
internal fun campaignFromJson(json: JSONObject): InAppCampaign =
    InAppCampaign(
        CampaignMeta(
            json.getString("campaign_id"),
            json.optString("campaign_name"),
            json.getString("template_type"),
            if (json.has("position")) InAppPosition.valueOf(json.getString("position")) else null,
            json.getLong("expiry_time"),
            json.optInt("priority"),
            if (json.has("trigger_event")) json.getString("trigger_event") else null,
            DisplayControl(
                json.optLong("delay"),
                json.optInt("max_times_to_show"),
                Rules(
                    if (json.has("screen_name")) json.getString("screen_name") else null,
                    stringSet(json.optJSONArray("context")),
                ),
            ),
        ),
    )

/** What a campaign of the meta sync shows: HTML, data for the app (self-handled) or a native view. */
internal fun payloadFromJson(json: JSONObject): CampaignPayload {
    val campaignId = json.getString("campaign_id")
    val campaignName = json.optString("campaign_name")
    val campaignContext = json.optJSONObject("campaign_context") ?: JSONObject()
    val templateType = json.getString("template_type")
    val orientations = stringSet(json.optJSONArray("orientations")) ?: emptySet()
    return when (templateType) {
        "HTML" -> HtmlCampaignPayload(
            campaignId, campaignName, campaignContext, templateType, orientations, json.optString("content"),
        )
        "SELF_HANDLED" -> SelfHandledCampaignPayload(
            campaignId, campaignName, campaignContext, templateType, orientations, json.optString("content"),
        )
        else -> NativeCampaignPayload(
            campaignId, campaignName, campaignContext, templateType, orientations,
            InAppPosition.valueOf(json.optString("position", InAppPosition.BOTTOM.name)), "NATIVE",
            json.optInt("container_id"),
        )
    }
}
