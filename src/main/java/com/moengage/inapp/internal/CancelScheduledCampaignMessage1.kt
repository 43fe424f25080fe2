/*
 * Builds, each time it is invoked, text announcing an attempt to cancel one delayed in-app task,
 * carrying the controller tag and campaign id.
 */
package com.moengage.inapp.internal

private class CancelScheduledCampaignMessage1(
    private val controller: InAppController,
    private val delayedInAppData: DelayedInAppData
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} cancelScheduledCampaign(): Will try to cancel delayed in-app task for campaignId: ${delayedInAppData.payload.campaignId}"
}
