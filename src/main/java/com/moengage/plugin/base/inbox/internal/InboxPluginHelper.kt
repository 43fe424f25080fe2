/*
 * Passes plugin-layer requests, given as strings or JSON, to the inbox SDK to track a click,
 * delete a message, fetch all messages or count unclicked messages. Each string entry point
 * rejects a blank payload, parses the rest into a JSONObject and hands it to its JSONObject
 * overload. That overload reads the app id from the JSON's instance metadata and calls
 * MoEInboxHelper.instance with it. Every method catches any Throwable and logs it, so callers see
 * failures only as log lines or a null result, never as exceptions.
 */
package com.moengage.plugin.base.inbox.internal

import android.content.Context
import com.moengage.inbox.core.MoEInboxHelper
import com.moengage.inbox.core.model.InboxData
import com.moengage.plugin.base.internal.instanceMetaFromJson
import org.json.JSONObject

class InboxPluginHelper {

    private val tag = "MoEInboxPlugin_4.0.0_InboxHelper"
    /**
     * Shared by the click and delete paths; it turns one message JSON into the inbox message plus
     * the instance metadata that goes with it.
     */
    private val payloadTransformer = PayloadTransformer()

    fun trackMessageClicked(context: Context, messagePayload: String) {
        try {
            logger.log { "$tag trackMessageClicked() : Payload $messagePayload" }
            // Blank covers both empty and whitespace-only strings; they are logged and ignored
            // instead of being handed to JSONObject, which would throw.
            if (messagePayload.isBlank()) {
                logger.log(1) { "$tag trackMessageClicked() : Payload Empty." }
                return
            }
            // Malformed JSON makes the JSONObject constructor throw; the catch below logs it and
            // nothing is tracked.
            trackMessageClicked(context, JSONObject(messagePayload))
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag trackMessageClicked() : " }
        }
    }

    fun trackMessageClicked(context: Context, messageJson: JSONObject) {
        try {
            logger.log { "$tag trackMessageClicked() : $messageJson" }
            // The message and its app id come from the same JSON, so one payload must carry both.
            val data = payloadTransformer.inboxMessageFromJson(messageJson)
            MoEInboxHelper.instance
                .trackMessageClicked(context = context, message = data.inboxMessage, appId = data.instanceMeta.appId)
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag trackMessageClicked() : " }
        }
    }

    fun deleteMessage(context: Context, messagePayload: String) {
        try {
            logger.log { "$tag deleteMessage() : Payload: $messagePayload" }
            if (messagePayload.isBlank()) {
                logger.log(1) { "$tag deleteMessage() : Payload is empty." }
                return
            }
            deleteMessage(context, JSONObject(messagePayload))
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag deleteMessage() : " }
        }
    }

    fun deleteMessage(context: Context, messageJson: JSONObject) {
        try {
            logger.log { "$tag deleteMessage() : $messageJson" }
            val data = payloadTransformer.inboxMessageFromJson(messageJson)
            MoEInboxHelper.instance
                .deleteMessage(context = context, message = data.inboxMessage, appId = data.instanceMeta.appId)
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag deleteMessage() : " }
        }
    }

    fun fetchAllMessages(context: Context, fetchPayload: String): InboxData? {
        try {
            logger.log { "$tag fetchAllMessages() : Payload: $fetchPayload" }
            if (fetchPayload.isBlank()) {
                logger.log(1) { "$tag fetchAllMessages() : Payload Empty" }
                // A blank payload and a failed fetch both return null, so callers cannot tell them
                // apart.
                return null
            }
            return fetchAllMessages(context = context, fetchJson = JSONObject(fetchPayload))
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag fetchAllMessages() " }
            return null
        }
    }

    fun fetchAllMessages(context: Context, fetchJson: JSONObject): InboxData? {
        try {
            logger.log { "$tag fetchAllMessages() : $fetchJson" }
            val meta = fetchJson.instanceMetaFromJson()
            return MoEInboxHelper.instance.fetchAllMessages(context = context, appId = meta.appId)
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag fetchAllMessages() : " }
            return null
        }
    }

    fun getUnClickedMessagesCount(context: Context, countPayload: String): String? {
        try {
            logger.log { "$tag getUnClickedMessagesCount() : $countPayload" }
            if (countPayload.isBlank()) {
                logger.log(1) { "$tag getUnClickedMessagesCount() : Payload empty." }
                return null
            }
            return getUnClickedMessagesCount(context, JSONObject(countPayload))
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag getUnClickedMessagesCount() " }
            return null
        }
    }

    fun getUnClickedMessagesCount(context: Context, countJson: JSONObject): String? {
        return try {
            logger.log { "$tag getUnClickedMessagesCount() : $countJson" }
            val meta = countJson.instanceMetaFromJson()
            val unClickedMessagesCount = MoEInboxHelper.instance
                .getUnClickedMessagesCount(context = context, appId = meta.appId)
            // Writes the count, as converted by unClickedCountToJson, under "data" in the caller's
            // own countJson, replacing any existing "data" key, then returns the whole object as
            // text. If the SDK returns null, the count written is 0.
            countJson.put("data", unClickedCountToJson(unClickedMessagesCount?.count ?: 0L))
            countJson.toString()
        } catch (throwable: Throwable) {
            logger.log(1, throwable) { "$tag getUnClickedMessagesCount() : " }
            null
        }
    }

    /**
     * Only logs the framework and version; nothing is stored.
     */
    fun logPluginMeta(framework: String, version: String) {
        logger.log { "$tag logPluginMeta() : [framework: $framework, version: $version]" }
    }
}
