package com.moengage.plugin.base.cards.internal

import com.moengage.plugin.base.cards.internal.model.events.CardEventType
import org.json.JSONObject

/**
 * The framework's side of a plugin event, handed in by the framework that loads the plugin.
 */
interface CardEventEmitter {
    fun emit(eventType: CardEventType, payload: JSONObject)
}

/**
 * Hands one instance's events to the framework. Events wait until the framework has initialised
 * the instance, and again once it has detached.
 */
class CardsEventHandler {
    var eventEmitter: CardEventEmitter? = null
    private var isInitialised = false
    private val pendingEvents = mutableListOf<Pair<CardEventType, JSONObject>>()

    @Synchronized
    fun onInstanceInitialised() {
        isInitialised = true
        flush()
    }

    @Synchronized
    fun onFrameworkDetached(appId: String) {
        isInitialised = false
        eventEmitter = null
    }

    @Synchronized
    fun emit(eventType: CardEventType, payload: JSONObject) {
        pendingEvents.add(eventType to payload)
        flush()
    }

    private fun flush() {
        val emitter = eventEmitter ?: return
        if (!isInitialised) return
        pendingEvents.forEach { emitter.emit(it.first, it.second) }
        pendingEvents.clear()
    }
}
