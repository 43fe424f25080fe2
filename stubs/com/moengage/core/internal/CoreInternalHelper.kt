// Stand-in for the marketing SDK core's CoreInternalHelper (not served): what the modules ask of
// the core for their requests.
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkInstanceState
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.AuthorizationHandler
import java.util.UUID

object CoreInternalHelper {

    fun getAuthorizationHandlerInstance(context: Context, sdkInstance: SdkInstance): AuthorizationHandler {
        return AuthorizationHandler(sdkInstance)
    }

    /** The app id and this device's id, made once per instance and kept in its preferences. */
    fun getBaseRequest(context: Context, sdkInstance: SdkInstance): BaseRequest {
        val preferences = context.getSharedPreferences(
            "pref_moe_" + sdkInstance.instanceMeta.instanceId, Context.MODE_PRIVATE
        )
        val uniqueId = preferences.getString("unique_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("unique_id", it).apply() }
        return BaseRequest(sdkInstance.instanceMeta.instanceId, uniqueId)
    }

    /** No remote configuration disables the SDK in this stand-in. */
    fun isSdkEnabled(context: Context, sdkInstance: SdkInstance): Boolean = true

    /** An instance is initialised once the instance manager holds it. */
    fun getInstanceState(sdkInstance: SdkInstance): SdkInstanceState =
        SdkInstanceState(SdkInstanceManager.getInstanceForAppId(sdkInstance.instanceMeta.instanceId) != null)
}
