/*
 * Yields tag-prefixed text saying no test in-app session is available, so handling returns at that
 * point.
 */
package com.moengage.inapp.internal

private class HandleTestInAppSessionTestInAppMetaMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} handleTestInAppSession() : Test InApp session not available, returning"
}
