/*
 * Yields tag-prefixed text stating that the test in-app session was written to the cache.
 */
package com.moengage.inapp.internal

private class HandleTestInAppSessionMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} handleTestInAppSession() : Test InApp session Updated to Cache"
}
