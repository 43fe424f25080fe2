package com.moengage.cards.core.internal.repository

import com.moengage.cards.core.listener.SyncCompleteListener

/**
 * In-memory state of one SDK instance for the app's session.
 */
internal class CardCache {
    val deletedCards = mutableSetOf<String>()
    val appSessionCards = mutableSetOf<String>()
    val inboxSessionCards = mutableSetOf<String>()
    var hasSyncedCardInSession = false

    private var listener: SyncCompleteListener? = null
    val syncCompleteListener: SyncCompleteListener?
        get() = listener

    fun setSyncCompleteListener(syncCompleteListener: SyncCompleteListener?) {
        listener = syncCompleteListener
    }
}
