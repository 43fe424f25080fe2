/*
 * Yields only the controller tag and the onAppBackground() label.
 */
package com.moengage.inapp.internal

internal class OnAppBackgroundMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onAppBackground() : "
}
