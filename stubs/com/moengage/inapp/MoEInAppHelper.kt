// Stand-in for the marketing SDK's in-app public API MoEInAppHelper (not served): the call the
// in-app controller makes to replay a show request.
package com.moengage.inapp

import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.inapp.internal.InAppInstanceProvider

class MoEInAppHelper private constructor() {

    /** Shows an in-app on the current screen for the given app id's instance. */
    fun showInApp(context: Context, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: return
        InAppInstanceProvider.getControllerForInstance(sdkInstance).showInAppIfPossible(context)
    }

    companion object {
        private val instance = MoEInAppHelper()

        @JvmStatic
        fun getInstance(): MoEInAppHelper = instance
    }
}
