// Stand-in for the marketing SDK core's Event (not served): a tracked event's name and attributes.
package com.moengage.core.internal.model

class Event(val name: String, val attributes: Map<String, Any>)
