/*
 * Parses a card template from JSON into a `Template` of containers, widgets, styles and actions.
 * `parse` drives a top-down walk: containers, then each container's widgets, with styles and
 * action lists at both levels. Missing required keys or unknown enum names throw `JSONException`
 * or `IllegalArgumentException` up to `parse`, which turns the whole template into null. Failures
 * inside a single action are caught lower down and only drop that action.
 */
package com.moengage.cards.core.internal.repository

import com.moengage.cards.core.model.Container
import com.moengage.cards.core.model.Template
import com.moengage.cards.core.model.Widget
import com.moengage.cards.core.model.action.Action
import com.moengage.cards.core.model.action.NavigationAction
import com.moengage.cards.core.model.enums.ActionType
import com.moengage.cards.core.model.enums.NavigationType
import com.moengage.cards.core.model.enums.TemplateType
import com.moengage.cards.core.model.enums.WidgetType
import com.moengage.cards.core.model.styles.ButtonStyle
import com.moengage.cards.core.model.styles.ContainerStyle
import com.moengage.cards.core.model.styles.ImageStyle
import com.moengage.cards.core.model.styles.TextStyle
import com.moengage.cards.core.model.styles.WidgetStyle
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.utils.MoEUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one template JSON object; each `parse` call walks it again and builds a new `Template`.
 */
internal class TemplateParser(
    private val templateJson: JSONObject,
    private val logger: Logger
) {

    private val tag = "CardsCore_2.0.2_TemplateParser"

    /**
     * Returns null, after logging, if any required part fails to parse. So one malformed container
     * or widget discards the whole template.
     */
    fun parse(): Template? {
        return try {
            // The type string is uppercased before the enum lookup, so the JSON may use any case.
            // An unknown name throws and makes `parse` return null.
            val templateType = TemplateType.valueOf(templateJson.getString("type").uppercase())

            val containerJson = templateJson.getJSONArray("containers")
            val containerList = getContainerList(containerJson)

            // `kvPairs` is optional and is read with `optJSONObject`. `toMap()` gives `Template`
            // its own read-only map.
            val templateKvPairs = MoEUtils.jsonToMap(templateJson.optJSONObject("kvPairs")).toMap()

            Template(
                templateType = templateType,
                containers = containerList,
                additionalData = templateKvPairs
            )
        } catch (e: Exception) {
            logger.log(1, e) {
                "$tag parse() : "
            }
            null
        }
    }

    /**
     * Keeps the array order. It does not catch anything, so a bad element ends the whole parse.
     */
    @Throws(JSONException::class)
    private fun getContainerList(containerJson: JSONArray): List<Container> {
        val list = ArrayList<Container>()
        val length = containerJson.length()
        for (index in 0 until length) {
            val containerJsonObject = containerJson.getJSONObject(index)
            list.add(containerFromJson(containerJsonObject))
        }
        return list
    }

    /**
     * `id`, `type` and `widgets` are required and throw if absent. `style` and `actions` are
     * optional and become null and an empty list.
     */
    @Throws(JSONException::class)
    private fun containerFromJson(containerJson: JSONObject): Container {
        return Container(
            id = containerJson.getLong("id"),
            type = containerJson.getString("type"),
            style = styleFromJson(containerJson.optJSONObject("style")),
            widgetList = widgetsListFromJson(containerJson.getJSONArray("widgets")),
            action = actionListFromJson(containerJson.optJSONArray("actions"))
        )
    }

    /**
     * A present style object always yields a `ContainerStyle`, with an empty background colour
     * when `bgColor` is missing.
     */
    private fun styleFromJson(styleJson: JSONObject?): ContainerStyle? {
        return if (styleJson != null) {
            ContainerStyle(
                backgroundColor = styleJson.optString("bgColor", "")
            )
        } else {
            null
        }
    }

    @Throws(JSONException::class)
    private fun widgetsListFromJson(widgetsArray: JSONArray): List<Widget> {
        val list = ArrayList<Widget>()
        val length = widgetsArray.length()
        for (index in 0 until length) {
            val widgetJsonObject = widgetsArray.getJSONObject(index)
            list.add(widgetFromJson(widgetJsonObject))
        }
        return list
    }

    @Throws(JSONException::class)
    private fun widgetFromJson(widgetJson: JSONObject): Widget {
        // For example, `"text"` becomes `WidgetType.TEXT`. The resolved type is also passed on to
        // pick the style class.
        val widgetType = WidgetType.valueOf(widgetJson.getString("type").uppercase())
        return Widget(
            id = widgetJson.getInt("id"),
            widgetType = widgetType,
            content = widgetJson.getString("content"),
            style = widgetStyleFromJson(widgetJson.optJSONObject("style"), widgetType),
            actionList = actionListFromJson(widgetJson.optJSONArray("actions"))
        )
    }

    /**
     * The `when` names every `WidgetType`, so a new enum value needs a branch here before this
     * compiles. A missing `fontSize` is stored as -1, and a missing `bgColor` as an empty string.
     */
    private fun widgetStyleFromJson(
        styleJson: JSONObject?,
        widgetType: WidgetType
    ): WidgetStyle? {
        if (styleJson == null) {
            return null
        }
        return when (widgetType) {
            WidgetType.TEXT -> TextStyle(
                backgroundColor = styleJson.optString("bgColor", ""),
                fontSize = styleJson.optInt("fontSize", -1)
            )
            WidgetType.IMAGE -> ImageStyle(
                backgroundColor = styleJson.optString("bgColor", "")
            )
            WidgetType.BUTTON -> ButtonStyle(
                backgroundColor = styleJson.optString("bgColor", ""),
                fontSize = styleJson.optInt("fontSize", -1)
            )
        }
    }

    /**
     * A null array gives an empty list, not null. An element that is not a JSON object throws out
     * of this method and fails the template, while a failure inside `actionFromJson` is absorbed
     * there.
     */
    @Throws(JSONException::class)
    private fun actionListFromJson(actionJson: JSONArray?): List<Action> {
        if (actionJson == null) {
            return emptyList()
        }
        val list = ArrayList<Action>()
        val length = actionJson.length()
        for (index in 0 until length) {
            val actionJsonObject = actionJson.getJSONObject(index)
            val action = actionFromJson(actionJsonObject)
            if (action != null) {
                list.add(action)
            }
        }
        return list
    }

    /**
     * Catches its own errors and returns null, so an action with an unknown `name` or navigation
     * `type`, or a missing `value`, is logged and skipped. The rest of the template still parses.
     * For example, name `"navigate"` maps to `NAVIGATE` and builds a `NavigationAction`.
     */
    private fun actionFromJson(actionJson: JSONObject): Action? {
        return try {
            val actionType = ActionType.valueOf(actionJson.getString("name").uppercase())
            when (actionType) {
                ActionType.NAVIGATE -> NavigationAction(
                    actionType = actionType,
                    value = actionJson.getString("value"),
                    navigationType = NavigationType.valueOf(actionJson.getString("type").uppercase()),
                    kvPair = MoEUtils.jsonToMap(actionJson.optJSONObject("kvPairs")).toMap()
                )
            }
        } catch (e: Exception) {
            logger.log(1, e) {
                "$tag actionFromJson() : "
            }
            null
        }
    }
}
