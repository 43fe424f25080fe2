// Stand-in for the marketing SDK core's event Properties (not served): an event's attributes.
package com.moengage.core

class Properties {
    val attributes = mutableMapOf<String, Any>()
    var isInteractive = true
        private set

    fun addAttribute(attributeName: String, attributeValue: Any): Properties {
        attributes[attributeName] = attributeValue
        return this
    }

    fun setNonInteractive(): Properties {
        isInteractive = false
        return this
    }
}
