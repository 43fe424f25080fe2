// Stand-in for the marketing SDK core's JsonBuilder (not served): a JSONObject built in a chain.
package com.moengage.core.internal.utils

import org.json.JSONArray
import org.json.JSONObject

class JsonBuilder {
    private val json = JSONObject()

    fun putString(key: String, value: String?): JsonBuilder = apply { json.put(key, value) }

    fun putLong(key: String, value: Long): JsonBuilder = apply { json.put(key, value) }

    fun putBoolean(key: String, value: Boolean): JsonBuilder = apply { json.put(key, value) }

    fun putJsonObject(key: String, value: JSONObject?): JsonBuilder = apply { json.put(key, value) }

    fun putJsonArray(key: String, value: JSONArray?): JsonBuilder = apply { json.put(key, value) }

    fun build(): JSONObject = json
}
