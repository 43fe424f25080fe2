package com.moengage.cards.core.listener

import com.moengage.cards.core.model.NewCardCountData

/**
 * Called on the main thread; data is null when no SDK instance was found.
 */
interface NewCardCountAvailableListener {
    fun onCountAvailable(data: NewCardCountData?)
}
