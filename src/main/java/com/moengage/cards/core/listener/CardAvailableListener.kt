package com.moengage.cards.core.listener

import com.moengage.cards.core.model.CardData

/**
 * Called on the main thread; data is null when no SDK instance was found.
 */
interface CardAvailableListener {
    fun onCardAvailable(data: CardData?)
}
