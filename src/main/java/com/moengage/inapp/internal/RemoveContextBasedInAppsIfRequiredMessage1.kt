/*
 * Yields only the controller tag and the removeContextBasedInAppsIfRequired() label.
 */
package com.moengage.inapp.internal

private class RemoveContextBasedInAppsIfRequiredMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} removeContextBasedInAppsIfRequired() : "
}
