/*
 * Yields text, led by the controller tag, announcing that test in-app session data is being
 * cleared.
 */
package com.moengage.inapp.internal

private class ClearTestInAppSessionMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} clearTestInAppSession() : Clearing TestInApp Session Data"
}
