/*
 * Yields tag-prefixed text confirming that the test in-app session termination task was executed.
 */
package com.moengage.inapp.internal

private class OnSessionExpiredMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} onSessionExpired() : Test InApp Session Termination Task Executed "
}
