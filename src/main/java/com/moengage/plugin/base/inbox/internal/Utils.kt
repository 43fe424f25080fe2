/*
 * Builds the JSON payloads returned to the plugin layer for inbox results: an unclicked count, and
 * full inbox data made of account meta plus serialised messages.
 */
package com.moengage.plugin.base.inbox.internal

import com.moengage.inbox.core.model.InboxData
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.plugin.base.internal.accountMetaToJson
import org.json.JSONArray
import org.json.JSONObject

private const val UN_CLICKED_COUNT = "unClickedCount"

internal val tag = "MoEInboxPlugin_4.0.0_Utils"

/**
 * Generates JSON object from the inbox unread count using
 * key [UN_CLICKED_COUNT].
 */
fun unClickedCountToJson(unReadCount: Long): JSONObject {
    val json = JSONObject()
    json.put(UN_CLICKED_COUNT, unReadCount)
    return json
}

internal fun inboxDataToJson(inboxData: InboxData): JSONObject {
    val payload = JSONObject()
    // The result has the shape {"accountMeta": ..., "data": {"messages": [...], "platform":
    // "android"}}.
    payload.put("accountMeta", accountMetaToJson(inboxData.accountMeta))
    payload.put(
        "data", JSONObject()
            .put("messages", serialiseInboxMessages(list = inboxData.inboxMessages))
            .put("platform", "android")
    )
    return payload
}

fun serialiseInboxMessages(list: List<InboxMessage>): JSONArray {
    val messages = JSONArray()
    // A new transformer is created for each message. Messages that fail to convert come back null
    // and are skipped. If anything throws, the loop stops and the messages gathered so far are
    // returned.
    try {
        logger.log { "$tag serialiseInboxMessages() : " }
        list.forEach {
            val inboxMessage = PayloadTransformer().inboxMessageToJson(it)
            if (inboxMessage != null)
                messages.put(inboxMessage)
        }
    } catch (t: Throwable) {
        logger.log(1, t) {
            "$tag serialiseInboxMessages() : "
        }
    }
    return messages
}
