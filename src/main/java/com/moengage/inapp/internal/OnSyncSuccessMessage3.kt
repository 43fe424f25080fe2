/*
 * Yields tag-prefixed text saying a pending getSelfHandledInApp() request is now being processed.
 */
package com.moengage.inapp.internal

private class OnSyncSuccessMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} onSyncSuccess() : Processing pending getSelfHandledInApp()"
}
