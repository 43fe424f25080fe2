/*
 * Converts inbox messages in both directions between the JSON shape used by the plugin layer and
 * the inbox model types. Reading starts at inboxMessageFromJson, which takes the message object
 * from the "data" key and hands text, actions and media to the smaller fromJson helpers. Writing
 * mirrors this through inboxMessageToJson and the toJson helpers. Enum values travel as lowercase
 * or camel-case strings and are mapped back on read, so each read and write pair must stay in
 * step. The class holds no state beyond its log tag.
 */
package com.moengage.plugin.base.inbox.internal

import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.core.internal.utils.MoEUtils
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.core.model.MediaContent
import com.moengage.inbox.core.model.TextContent
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.actions.NavigationAction
import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.MediaType
import com.moengage.inbox.core.model.enums.NavigationType
import com.moengage.plugin.base.inbox.internal.model.MessageData
import com.moengage.plugin.base.internal.instanceMetaFromJson
import com.moengage.plugin.base.internal.mapToJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converter class from [JSONObject] to [InboxMessage] and vice-versa.
 *
 * @see MessageData
 */
class PayloadTransformer {
    private val tag = "PayloadTransformer"

    /**
     * Required keys are read with get*, which throws JSONException when a key is absent. Only tag
     * (default "general"), media and the text summary are optional. Instance meta is read from the
     * outer object, and the message itself from its "data" child.
     */
    fun inboxMessageFromJson(inboxData: JSONObject): MessageData {
        val messageData = inboxData.getJSONObject("data")

        val meta = inboxData.instanceMetaFromJson()
        val message = InboxMessage(
            id = messageData.getLong("id"),
            campaignId = messageData.getString("campaignId"),
            textContent = textContentFromJson(textJson = messageData.getJSONObject("text")),
            action = actionListFromJson(actionArray = messageData.getJSONArray("action")),
            isClicked = messageData.getBoolean("isClicked"),
            tag = messageData.optString("tag", "general"),
            receivedTime = messageData.getString("receivedTime"),
            expiry = messageData.getString("expiry"),
            mediaContent = mediaContentFromJson(mediaJson = messageData.optJSONObject("media")),
            payload = messageData.getJSONObject("payload")
        )
        return MessageData(meta, message)
    }

    fun textContentFromJson(textJson: JSONObject): TextContent {
        return TextContent(
            title = textJson.getString("title"),
            message = textJson.getString("message"),
            summary = textJson.optString("summary", "")
        )
    }

    /**
     * The list is presized to the array length. Entries whose type parses but is not navigation
     * come back null and are dropped, so the result can be shorter than the input array.
     */
    fun actionListFromJson(actionArray: JSONArray): List<Action> {
        val actionList = ArrayList<Action>(actionArray.length())
        for (i in 0 until actionArray.length()) {
            val actionJson: JSONObject = actionArray.getJSONObject(i)
            // unsupported action types are skipped
            val action = actionFromJson(actionJson = actionJson)
            if (action != null) {
                actionList.add(action)
            }
        }

        return actionList
    }

    fun actionFromJson(actionJson: JSONObject): Action? {
        // The type string is uppercased before the enum lookup, so "navigation" becomes
        // NAVIGATION. A name with no matching enum constant makes valueOf throw rather than return
        // null, so it is not skipped like an unsupported action.
        val actionType = ActionType.valueOf(actionJson.getString("actionType").uppercase())

        return when (actionType) {
            ActionType.NAVIGATION -> navigateActionFromJson(
                actionType = actionType,
                actionJson = actionJson
            )
            else -> null
        }
    }

    fun navigateActionFromJson(
        actionType: ActionType,
        actionJson: JSONObject
    ): NavigationAction {
        val navigationType: NavigationType =
            navigationTypeFromString(navigationString = actionJson.getString("navigationType"))

        return NavigationAction(
            actionType = actionType,
            navigationType = navigationType,
            value = actionJson.getString("value"),
            kvPair = MoEUtils.jsonToMap(actionJson.getJSONObject("kvPair"))
        )
    }

    fun mediaContentFromJson(mediaJson: JSONObject?): MediaContent? {
        // Media is optional: a missing "media" key gives null here. inboxMessageToJson leaves the
        // key out in that case, so the absence survives a round trip.
        if (mediaJson == null) return null

        val mediaType = MediaType.valueOf(mediaJson.getString("type").uppercase())
        return MediaContent(
            mediaType = mediaType,
            url = mediaJson.getString("url")
        )
    }


    fun inboxMessageToJson(message: InboxMessage): JSONObject? {
        // Any failure while building is logged and turned into null, which serialiseInboxMessages
        // treats as a message to skip.
        return try {
            val builder = JsonBuilder()
            builder.putLong("id", message.id)
                .putString("campaignId", message.campaignId)
                .putJsonObject("text", textContentToJson(message.textContent))
                .putJsonArray("action", actionListToJson(message.action))
                .putBoolean("isClicked", message.isClicked)
                .putString("receivedTime", message.receivedTime)
                .putString("expiry", message.expiry)
                .putString("tag", message.tag)
                .putJsonObject("payload", message.payload)
                .putJsonObject("text", textContentToJson(message.textContent))
            // The property is copied to a local so the null check can smart-cast it.
            val mediaContent = message.mediaContent
            if (mediaContent != null) {
                builder.putJsonObject("media", mediaContentToJson(mediaContent))
            }
            builder.build()
        } catch (e: Exception) {
            logger.log(
                1,
                e
            ) { "$tag inboxMessageToJson() " }
            null
        }
    }

    fun textContentToJson(textContent: TextContent): JSONObject {
        val builder = JsonBuilder()
        builder.putString("title", textContent.title)
            .putString("message", textContent.message)
            .putString("summary", textContent.summary)
        return builder.build()
    }

    fun actionListToJson(actionList: List<Action>): JSONArray {
        val array = JSONArray()
        for (action in actionList) {
            // Only navigation actions are written; all others are logged and left out. The cast
            // assumes an action of type NAVIGATION is a NavigationAction. Otherwise it throws
            // ClassCastException, which inboxMessageToJson catches, turning the whole message into
            // null.
            when (action.actionType) {
                ActionType.NAVIGATION -> array.put(
                    navigationActionToJson(
                        navigationAction = action as NavigationAction
                    )
                )
                else -> {
                    logger.log { "$tag actionListToJson() : Not a valid action" }
                }
            }
        }
        return array
    }

    fun navigationActionToJson(navigationAction: NavigationAction): JSONObject {
        val builder = JsonBuilder()
        // actionType is lowercased, so NAVIGATION is written as "navigation", and actionFromJson
        // uppercases it back.
        builder.putString(
            "actionType",
            navigationAction.actionType.toString().lowercase()
        )
            .putString(
                "navigationType",
                navigationStringFromNavigationType(navigationType = navigationAction.navigationType)
            )
            .putString(
                "value",
                navigationAction.value
            )
            .putJsonObject(
                "kvPair",
                mapToJson(navigationAction.kvPair)
            )
        return builder.build()
    }

    fun mediaContentToJson(mediaContent: MediaContent): JSONObject {
        val builder = JsonBuilder()
        builder.putString("type", mediaContent.mediaType.toString().lowercase())
            .putString("url", mediaContent.url)
        return builder.build()
    }

    fun navigationStringFromNavigationType(navigationType: NavigationType): String {
        // There is no else branch, so this when must cover every NavigationType. Adding a constant
        // fails to compile until it gets a string here, and navigationTypeFromString needs the
        // matching case.
        return when (navigationType) {
            NavigationType.DEEP_LINK -> "deepLink"
            NavigationType.RICH_LANDING -> "richLanding"
            NavigationType.SCREEN_NAME -> "screenName"
        }
    }

    fun navigationTypeFromString(navigationString: String): NavigationType {
        // Matching is exact and case-sensitive. Any other string, for example "deeplink", throws
        // IllegalStateException, which propagates out of inboxMessageFromJson.
        return when (navigationString) {
            "screenName" -> NavigationType.SCREEN_NAME
            "deepLink" -> NavigationType.DEEP_LINK
            "richLanding" -> NavigationType.RICH_LANDING
            else -> throw IllegalStateException("Unsupported Navigation type")
        }
    }
}
