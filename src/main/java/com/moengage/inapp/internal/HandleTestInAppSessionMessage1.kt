/*
 * Yields text, prefixed by the controller tag, announcing a check for an existing test in-app
 * session.
 */
package com.moengage.inapp.internal

private class HandleTestInAppSessionMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} handleTestInAppSession() : Check test InApp session if exists"
}
