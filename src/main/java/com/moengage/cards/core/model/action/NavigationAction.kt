package com.moengage.cards.core.model.action

import com.moengage.cards.core.model.enums.ActionType
import com.moengage.cards.core.model.enums.NavigationType

/**
 * Represents the type of navigation action
 * @param navigationType The [NavigationType] of action
 * @param kvPair keyValues pair to be sent with the action
 */
class NavigationAction(
    override val actionType: ActionType,
    override val value: String,
    val navigationType: NavigationType,
    val kvPair: Map<String, Any>
) : Action(actionType, value) {
    /**
     * Both overridden properties are also passed to Action, so the base class holds the same
     * actionType and value. kvPair prints through Map's own toString.
     */
    override fun toString(): String {
        return "NavigationAction(actionType=$actionType, value='$value'," +
                " navigationType=$navigationType, kvPair=$kvPair)"
    }
}
