package com.moengage.cards.core.listener

import com.moengage.cards.core.model.UnClickedCountData

/**
 * Called on the main thread; data is null when no SDK instance was found.
 */
interface UnClickedCountListener {
    fun onCountAvailable(data: UnClickedCountData?)
}
