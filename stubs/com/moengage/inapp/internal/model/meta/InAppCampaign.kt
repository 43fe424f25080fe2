// Stand-in for the marketing SDK's in-app campaign meta (not served): a campaign as the meta sync
// gives it. templateType is POP_UP, NON_INTRUSIVE (a nudge at position), HTML or SELF_HANDLED.
package com.moengage.inapp.internal.model.meta

import com.moengage.inapp.model.enums.InAppPosition

class InAppCampaign(val campaignMeta: CampaignMeta)

class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val position: InAppPosition?,
    val expiryTime: Long,
    val priority: Int,
    val triggerEvent: String?,
    val displayControl: DisplayControl,
)

class DisplayControl(val delay: Long, val maxCount: Int, val rules: Rules)

class Rules(val screenName: String?, val context: Set<String>?)
