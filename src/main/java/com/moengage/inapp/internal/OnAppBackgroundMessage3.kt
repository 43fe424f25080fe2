/*
 * Yields the controller tag followed by an onAppClose() label.
 */
package com.moengage.inapp.internal

private class OnAppBackgroundMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onAppClose() : "
}
