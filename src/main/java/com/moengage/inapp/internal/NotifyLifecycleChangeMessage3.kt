/*
 * Wraps one lifecycle dispatch as a no-argument callback; when invoked, it hands the held
 * InAppData to the listener method that matches the lifecycle type.
 */
package com.moengage.inapp.internal

import com.moengage.inapp.internal.model.enums.LifecycleType
import com.moengage.inapp.listeners.InAppLifeCycleListener
import com.moengage.inapp.model.InAppData

private class NotifyLifecycleChangeMessage3(
    private val lifecycleType: LifecycleType,
    private val listener: InAppLifeCycleListener,
    private val data: InAppData
) : () -> Unit {
    override fun invoke() {
        // DISMISS goes to onDismiss and SHOWN goes to onShown; any other lifecycle type is
        // ignored, so the listener receives nothing.
        when (lifecycleType) {
            LifecycleType.DISMISS -> listener.onDismiss(data)
            LifecycleType.SHOWN -> listener.onShown(data)
            else -> {
                // no-op
            }
        }
    }
}
