/*
 * Yields tag-prefixed text saying listeners cannot be notified because the activity instance is
 * null.
 */
package com.moengage.inapp.internal

private class NotifyLifecycleChangeActivityMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} notifyLifecycleChange() : Cannot notify listeners, activity instance is null"
}
