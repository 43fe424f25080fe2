/*
 * Yields the controller tag and the onInAppShown() label, followed by the campaign id of the given
 * payload.
 */
package com.moengage.inapp.internal

import com.moengage.inapp.internal.model.CampaignPayload

private class OnInAppShownMessage1(
    private val controller: InAppController,
    private val payload: CampaignPayload
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onInAppShown() : ${payload.campaignId}"
}
