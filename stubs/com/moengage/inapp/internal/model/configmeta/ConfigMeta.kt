// Stand-in for the marketing SDK's in-app config meta (not served): what is known of a visible
// in-app.
package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.model.enums.InAppPosition
import org.json.JSONObject

open class InAppConfigMeta(
    val accountId: String,
    val campaignId: String,
    val containerCode: Int,
    val supportedOrientations: Set<String>,
    val inAppType: String,
    val templateType: String,
    val campaignName: String,
    val campaignContext: JSONObject,
    val primaryContainer: Int,
)

class NudgeConfigMeta(
    accountId: String,
    campaignId: String,
    containerCode: Int,
    supportedOrientations: Set<String>,
    val position: InAppPosition,
    inAppType: String,
    templateType: String,
    campaignName: String,
    campaignContext: JSONObject,
    primaryContainer: Int,
) : InAppConfigMeta(
    accountId, campaignId, containerCode, supportedOrientations, inAppType, templateType, campaignName,
    campaignContext, primaryContainer,
)

class HtmlInAppConfigMeta(accountId: String, val htmlCampaignPayload: HtmlCampaignPayload) : InAppConfigMeta(
    accountId, htmlCampaignPayload.campaignId, -1, htmlCampaignPayload.supportedOrientations, "HTML",
    htmlCampaignPayload.templateType, htmlCampaignPayload.campaignName, htmlCampaignPayload.campaignContext, -1,
)
