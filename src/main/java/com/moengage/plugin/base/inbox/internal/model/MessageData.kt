package com.moengage.plugin.base.inbox.internal.model

import com.moengage.inbox.core.model.InboxMessage
import com.moengage.plugin.base.internal.InstanceMeta

/**
 * An inbox message from a plugin payload with the instance meta of the account it belongs to.
 */
class MessageData(val instanceMeta: InstanceMeta, val inboxMessage: InboxMessage)
