/*
 * Bundles the set of card ids to delete and a request id with the base request data.
 */
package com.moengage.cards.core.internal.model.network

import com.moengage.core.internal.model.network.BaseRequest

internal class DeleteRequest(
    baseRequest: BaseRequest,
    val cardIds: Set<String>,
    val requestId: String
) : BaseRequest(baseRequest)
