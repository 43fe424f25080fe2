/*
 * Yields only the controller tag followed by the clearData() label.
 */
package com.moengage.inapp.internal

private class ClearDataMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} clearData() : "
}
