/*
 * Yields the same text as ClearDataMessage1: the tag plus the clearData() label.
 */
package com.moengage.inapp.internal

private class ClearDataMessage2(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} clearData() : "
}
