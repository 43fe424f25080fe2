// Stand-in for the marketing SDK's inbox core (not served): the push messages that the SDK stored in
// the instance's MESSAGES table, as {"title", "message", "summary"?, "media": {"type", "url"}?,
// "actions": [{"type", "navigationType"?, "value"?, "kvPair"?}]?}; a click marks the message and is
// tracked as the event MOE_INBOX_MESSAGE_CLICKED. Expired messages are left out.
package com.moengage.inbox.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.storage.database.StorageProvider
import com.moengage.core.internal.storage.database.contract.PROJECTION_MESSAGES
import com.moengage.core.internal.storage.database.contract.TABLE_NAME_MESSAGES
import com.moengage.core.internal.utils.MoEUtils
import com.moengage.core.internal.utils.accountMetaForInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.inbox.core.model.InboxData
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.core.model.MediaContent
import com.moengage.inbox.core.model.TextContent
import com.moengage.inbox.core.model.UnClickedCountData
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.actions.NavigationAction
import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.MediaType
import com.moengage.inbox.core.model.enums.NavigationType
import org.json.JSONObject
import java.time.Instant

class MoEInboxHelper private constructor() {

    fun fetchAllMessages(context: Context, appId: String): InboxData? {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: return null
        val messages = mutableListOf<InboxMessage>()
        query(context, sdkInstance, "expiry > ?")?.use { cursor ->
            while (cursor.moveToNext()) messages.add(messageFromCursor(cursor))
        }
        return InboxData(accountMetaForInstance(sdkInstance), messages)
    }

    fun getUnClickedMessagesCount(context: Context, appId: String): UnClickedCountData? {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: return null
        val count = query(context, sdkInstance, "expiry > ? AND is_clicked = 0")?.use { it.count } ?: 0
        return UnClickedCountData(accountMetaForInstance(sdkInstance), count.toLong())
    }

    fun trackMessageClicked(context: Context, message: InboxMessage, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: return
        sdkInstance.taskHandler.submitRunnable {
            StorageProvider.getDbAdapter(context, sdkInstance).update(
                TABLE_NAME_MESSAGES, ContentValues().apply { put("is_clicked", 1) }, byId(message)
            )
        }
        MoEAnalyticsHelper.trackEvent(
            context, "MOE_INBOX_MESSAGE_CLICKED", Properties().addAttribute("campaign_id", message.campaignId), appId
        )
    }

    fun deleteMessage(context: Context, message: InboxMessage, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: return
        sdkInstance.taskHandler.submitRunnable {
            StorageProvider.getDbAdapter(context, sdkInstance).delete(TABLE_NAME_MESSAGES, byId(message))
        }
    }

    private fun byId(message: InboxMessage) = WhereClause("_id = ?", arrayOf(message.id.toString()))

    /** The unexpired messages that match the selection, newest first. */
    private fun query(context: Context, sdkInstance: SdkInstance, selection: String): Cursor? =
        StorageProvider.getDbAdapter(context, sdkInstance).query(
            TABLE_NAME_MESSAGES,
            QueryParams(PROJECTION_MESSAGES, WhereClause(selection, arrayOf(currentMillis().toString())), "received_time DESC")
        )

    private fun messageFromCursor(cursor: Cursor): InboxMessage {
        val payload = JSONObject(cursor.getString(2))
        val actions = payload.optJSONArray("actions")
        val media = payload.optJSONObject("media")
        return InboxMessage(
            id = cursor.getLong(0),
            campaignId = cursor.getString(1),
            textContent = TextContent(payload.getString("title"), payload.getString("message"), payload.optString("summary")),
            action = (0 until (actions?.length() ?: 0)).map {
                val action = actions!!.getJSONObject(it)
                val actionType = ActionType.valueOf(action.getString("type"))
                if (actionType != ActionType.NAVIGATION) return@map Action(actionType)
                NavigationAction(
                    actionType,
                    NavigationType.valueOf(action.getString("navigationType")),
                    action.getString("value"),
                    MoEUtils.jsonToMap(action.optJSONObject("kvPair"))
                )
            },
            isClicked = cursor.getInt(3) == 1,
            tag = cursor.getString(4),
            receivedTime = Instant.ofEpochMilli(cursor.getLong(5)).toString(),
            expiry = Instant.ofEpochMilli(cursor.getLong(6)).toString(),
            mediaContent = media?.let { MediaContent(MediaType.valueOf(it.getString("type")), it.getString("url")) },
            payload = payload
        )
    }

    companion object {
        val instance: MoEInboxHelper by lazy { MoEInboxHelper() }
    }
}
