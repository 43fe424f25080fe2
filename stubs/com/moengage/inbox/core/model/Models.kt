// Stand-in for the marketing SDK's inbox core models (not served): a stored push message as the
// inbox shows it.
package com.moengage.inbox.core.model

import com.moengage.core.model.AccountMeta
import com.moengage.core.model.BaseData
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.enums.MediaType
import org.json.JSONObject

class InboxData(accountMeta: AccountMeta, val inboxMessages: List<InboxMessage>) : BaseData(accountMeta)

class UnClickedCountData(accountMeta: AccountMeta, val count: Long) : BaseData(accountMeta)

class InboxMessage(
    val id: Long,
    val campaignId: String,
    val textContent: TextContent,
    val action: List<Action>,
    val isClicked: Boolean,
    val tag: String,
    val receivedTime: String,
    val expiry: String,
    val mediaContent: MediaContent?,
    val payload: JSONObject
)

class TextContent(val title: String, val message: String, val summary: String)

class MediaContent(val mediaType: MediaType, val url: String)
