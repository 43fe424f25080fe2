/*
 * Yields only the controller tag and the onLogout() label.
 */
package com.moengage.inapp.internal

private class OnLogoutMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onLogout() : "
}
