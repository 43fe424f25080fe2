/*
 * Yields only the controller tag and the getSelfHandledInApp() label.
 */
package com.moengage.inapp.internal

private class GetSelfHandledInAppMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} getSelfHandledInApp() : "
}
