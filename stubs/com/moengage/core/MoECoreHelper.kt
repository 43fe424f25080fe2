// Stand-in for the marketing SDK core's MoECoreHelper (not served): the user's logout.
package com.moengage.core

import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.inapp.InAppManager

object MoECoreHelper {

    /** Logs the default instance's user out: the modules sync what is pending and clear their data. */
    fun logoutUser(context: Context) {
        val sdkInstance = SdkInstanceManager.getDefaultInstance() ?: return
        sdkInstance.taskHandler.submitRunnable { CardManager.onLogout(context, sdkInstance) }
        sdkInstance.taskHandler.submitRunnable { InAppManager.onLogout(context, sdkInstance) }
    }
}
