/*
 * Builds tag-prefixed text announcing an upcoming listener notification, naming the campaign id
 * from the config meta and the lifecycle event.
 */
package com.moengage.inapp.internal

import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.enums.LifecycleType

private class NotifyLifecycleChangeMessage1(
    private val controller: InAppController,
    private val inAppConfigMeta: InAppConfigMeta,
    private val lifecycleType: LifecycleType
) : Function0<String> {
    /**
     * The text comes from two concatenated literals, and the lifecycle type appears through its
     * toString().
     */
    override fun invoke(): String =
        "${controller.tag} notifyLifecycleChange() : Will try to notify listeners, campaignId: ${inAppConfigMeta.campaignId}," +
                " lifecycle event: $lifecycleType"
}
