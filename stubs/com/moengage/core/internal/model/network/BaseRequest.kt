// Stand-in for the marketing SDK core's BaseRequest (not served): what every request carries.
package com.moengage.core.internal.model.network

open class BaseRequest(val appId: String, val uniqueId: String) {
    constructor(request: BaseRequest) : this(request.appId, request.uniqueId)
}
