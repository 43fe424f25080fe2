// Stand-in for the marketing SDK's in-app public models (not served).
package com.moengage.inapp.model

import android.app.Activity
import com.moengage.core.model.AccountMeta
import org.json.JSONObject

class CampaignData(val campaignId: String, val campaignName: String, val campaignContext: JSONObject)

class InAppBaseData(val campaignData: CampaignData, val accountMeta: AccountMeta)

class InAppData(val activity: Activity, val inAppBaseData: InAppBaseData)

/** A self-handled campaign: the app shows [payload] itself. */
class SelfHandledCampaignData(val campaignData: CampaignData, val payload: String)
