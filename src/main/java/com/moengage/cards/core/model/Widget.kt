/*
 * Describes one element of a container: its type, its content as a string, an optional style and
 * the actions attached to it.
 */
package com.moengage.cards.core.model

import com.moengage.cards.core.model.action.Action
import com.moengage.cards.core.model.enums.WidgetType
import com.moengage.cards.core.model.styles.WidgetStyle

class Widget(
    val id: Int,
    val widgetType: WidgetType,
    val content: String,
    val style: WidgetStyle?,
    val actionList: List<Action>,
) {

    /**
     * style is nullable, so a widget without styling prints style=null.
     */
    override fun toString(): String {
        return "Widget(id=$id, widgetType=$widgetType, content='$content', style=$style, " +
            "actionList=$actionList)"
    }
}
