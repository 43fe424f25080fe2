package com.moengage.cards.core.model.action

import com.moengage.cards.core.model.enums.ActionType

/**
 * Represents the click action on a widget
 * @param actionType The [ActionType] for the current widget
 * @param value value of the action
 */

open class Action(open val actionType: ActionType, open val value: String) {
    /**
     * The value is wrapped in single quotes, so an empty or space-padded value stays visible when
     * printed.
     */
    override fun toString(): String {
        return "Action(actionType=$actionType, value='$value')"
    }

}
