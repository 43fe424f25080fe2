/*
 * Returns, on every invoke, text reporting that the delayed task for the payload's campaign id was
 * cancelled, prefixed with the controller tag.
 */
package com.moengage.inapp.internal

private class CancelScheduledCampaignMessage2(
    private val controller: InAppController,
    private val delayedInAppData: DelayedInAppData
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} cancelScheduledCampaign(): Successfully cancelled delayed in-app task for campaignId: ${delayedInAppData.payload.campaignId}"
}
