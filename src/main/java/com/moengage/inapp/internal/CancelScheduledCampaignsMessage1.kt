/*
 * Yields text, led by the controller tag, announcing an attempt to cancel all scheduled in-app
 * campaigns.
 */
package com.moengage.inapp.internal

private class CancelScheduledCampaignsMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} cancelScheduledCampaigns(): will try to cancel the scheduled in-app campaigns"
}
