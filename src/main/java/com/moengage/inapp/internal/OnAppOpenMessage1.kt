/*
 * Yields only the controller tag and the onAppOpen() label.
 */
package com.moengage.inapp.internal

private class OnAppOpenMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onAppOpen() : "
}
