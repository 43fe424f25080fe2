// Stand-in for the marketing SDK core's MoEUtils (not served).
package com.moengage.core.internal.utils

import org.json.JSONObject

object MoEUtils {
    fun jsonToMap(json: JSONObject?): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        json?.keys()?.forEach { key -> map[key] = json.get(key) }
        return map
    }
}
