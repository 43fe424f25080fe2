/*
 * Yields tag-prefixed text announcing that the test in-app session is being terminated, ending
 * with a trailing space.
 */
package com.moengage.inapp.internal

private class OnSessionExpiredMessage2(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onSessionExpired() : Terminating Test InApp Session "
}
