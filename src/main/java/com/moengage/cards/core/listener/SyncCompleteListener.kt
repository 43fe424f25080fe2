package com.moengage.cards.core.listener

import com.moengage.cards.core.model.SyncCompleteData

/**
 * Called on the main thread; data is null when no SDK instance was found.
 */
interface SyncCompleteListener {
    fun onSyncComplete(data: SyncCompleteData?)
}
