/*
 * Yields tag-prefixed text stating that the listener is being notified, with the InAppData
 * embedded through its toString().
 */
package com.moengage.inapp.internal

import com.moengage.inapp.model.InAppData

private class NotifyLifecycleChangeMessage2(
    private val controller: InAppController,
    private val data: InAppData
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} notifyLifecycleChange() : Notifying Listener with data: $data"
}
