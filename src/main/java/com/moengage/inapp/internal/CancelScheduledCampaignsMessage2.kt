/*
 * Yields just the controller tag and the cancelScheduledCampaigns() label, with nothing after it.
 */
package com.moengage.inapp.internal

private class CancelScheduledCampaignsMessage2(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} cancelScheduledCampaigns():"
}
