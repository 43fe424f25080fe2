// Stand-in for the marketing SDK's plugin-base core (not served): the JSON of an account meta and of
// a key-value map in plugin results.
package com.moengage.plugin.base.internal

import com.moengage.core.model.AccountMeta
import org.json.JSONObject

fun accountMetaToJson(accountMeta: AccountMeta): JSONObject = JSONObject().put("appId", accountMeta.appId)

fun mapToJson(map: Map<String, Any>): JSONObject = JSONObject(map)
