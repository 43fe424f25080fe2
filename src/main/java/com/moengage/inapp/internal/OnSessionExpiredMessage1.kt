/*
 * Yields tag-prefixed text saying the test in-app session has expired and is being terminated.
 */
package com.moengage.inapp.internal

private class OnSessionExpiredMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} onSessionExpired(): Test InApp Session Expired, terminating the session"
}
