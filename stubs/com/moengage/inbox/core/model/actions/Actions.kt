// Stand-in for the marketing SDK's inbox core actions (not served): what a tap on a message does.
package com.moengage.inbox.core.model.actions

import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.NavigationType

open class Action(val actionType: ActionType)

class NavigationAction(
    actionType: ActionType,
    val navigationType: NavigationType,
    val value: String,
    val kvPair: Map<String, Any>
) : Action(actionType)
