package com.moengage.cards.core.model

import com.moengage.cards.core.model.action.Action
import com.moengage.cards.core.model.styles.ContainerStyle

/**
 * Represents a container holding a list of widgets.
 * <p>
 * Contains its styling information and actions.
 * </p>
 */
class Container(
    val id: Long,
    val type: String,
    val style: ContainerStyle?,
    val widgetList: List<Widget>,
    val action: List<Action>,
) {

    /**
     * style may be null and then prints as "null". The lists print each element's own toString.
     */
    override fun toString(): String {
        return "Container(id=$id, type='$type', style=$style, widgetList=$widgetList, " +
            "action=$action)"
    }
}
