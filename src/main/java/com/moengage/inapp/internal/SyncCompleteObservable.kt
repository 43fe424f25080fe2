package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells its observers that an instance's campaign meta has been synced.
 */
internal class SyncCompleteObservable {
    private val observers = CopyOnWriteArraySet<(SdkInstance) -> Unit>()

    fun subscribe(observer: (SdkInstance) -> Unit) {
        observers.add(observer)
    }

    fun onSyncSuccess(sdkInstance: SdkInstance) {
        observers.forEach { it(sdkInstance) }
    }
}
