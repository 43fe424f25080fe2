/*
 * Yields tag-prefixed text saying a pending showInApp() request is now being processed.
 */
package com.moengage.inapp.internal

private class OnSyncSuccessMessage2(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} onSyncSuccess() : Processing pending showInApp()"
}
