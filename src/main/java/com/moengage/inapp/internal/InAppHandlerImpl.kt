package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.inapp.InAppHandler
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance

/**
 * The in-app module's hook: the core finds this class by name and calls it on its own events.
 */
internal class InAppHandlerImpl : InAppHandler {

    override fun initialiseModule(context: Context) {
        InAppModuleManager.initialiseModule(context)
    }

    override fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        InAppInstanceProvider.getControllerForInstance(sdkInstance).onAppOpen(context)
    }

    override fun onAppBackground(context: Context, sdkInstance: SdkInstance) {
        InAppInstanceProvider.getControllerForInstance(sdkInstance).onAppBackground(context)
    }

    override fun onLogout(context: Context, sdkInstance: SdkInstance) {
        val controller = InAppInstanceProvider.getControllerForInstance(sdkInstance)
        controller.onLogout(context)
        controller.onLogoutComplete(context)
    }

    override fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event) {
        InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance).onEventTracked(event)
    }
}
