/*
 * Yields only the controller tag and the onLogoutComplete() label.
 */
package com.moengage.inapp.internal

private class OnLogoutCompleteMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onLogoutComplete() : "
}
