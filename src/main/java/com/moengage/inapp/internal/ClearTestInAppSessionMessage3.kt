/*
 * Yields text, led by the controller tag, stating that the test in-app session has been cleared.
 */
package com.moengage.inapp.internal

private class ClearTestInAppSessionMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} clearTestInAppSession() : Test InApp Session cleared"
}
