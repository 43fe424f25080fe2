/*
 * Yields only the controller tag and the method label, with no campaign details.
 */
package com.moengage.inapp.internal

private class CancelScheduledCampaignMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} cancelScheduledCampaign(): "
}
