package com.moengage.plugin.base.cards.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * One event handler per app id, kept for the life of the process.
 */
object PluginInstanceProvider {
    val callbackCache = ConcurrentHashMap<String, CardsEventHandler>()

    fun getCardsEventHandlerForInstance(appId: String): CardsEventHandler =
        callbackCache.getOrPut(appId) { CardsEventHandler() }
}
