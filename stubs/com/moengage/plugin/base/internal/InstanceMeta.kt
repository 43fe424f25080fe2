// Stand-in for the marketing SDK's plugin-base core (not served): the instance meta that every
// plugin payload carries as {"accountMeta": {"appId": ...}}.
package com.moengage.plugin.base.internal

import org.json.JSONObject

class InstanceMeta(val appId: String)

fun JSONObject.instanceMetaFromJson(): InstanceMeta =
    InstanceMeta(getJSONObject("accountMeta").getString("appId"))

fun instanceMetaToJson(instanceMeta: InstanceMeta): JSONObject =
    JSONObject().put("appId", instanceMeta.appId)
