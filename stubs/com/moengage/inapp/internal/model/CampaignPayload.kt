// Stand-in for the marketing SDK's in-app campaign payloads (not served): what a campaign shows.
package com.moengage.inapp.internal.model

import com.moengage.inapp.model.enums.InAppPosition
import org.json.JSONObject

open class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val campaignContext: JSONObject,
    val templateType: String,
    val supportedOrientations: Set<String>,
)

class NativeCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: JSONObject,
    templateType: String,
    supportedOrientations: Set<String>,
    val position: InAppPosition,
    val inAppType: String,
    val primaryContainer: Int,
) : CampaignPayload(campaignId, campaignName, campaignContext, templateType, supportedOrientations)

class HtmlCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: JSONObject,
    templateType: String,
    supportedOrientations: Set<String>,
    val htmlPayload: String,
) : CampaignPayload(campaignId, campaignName, campaignContext, templateType, supportedOrientations)

class SelfHandledCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: JSONObject,
    templateType: String,
    supportedOrientations: Set<String>,
    val dataPayload: String,
) : CampaignPayload(campaignId, campaignName, campaignContext, templateType, supportedOrientations)

class MediaMeta(val url: String)
