// Stand-in for the marketing SDK core's in-app hook (not served): the core finds the in-app module
// by name and calls it at init, app open, background, logout and on each tracked event.
package com.moengage.core.internal.inapp

import android.content.Context
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance

interface InAppHandler {
    fun initialiseModule(context: Context)
    fun onAppOpen(context: Context, sdkInstance: SdkInstance)
    fun onAppBackground(context: Context, sdkInstance: SdkInstance)
    fun onLogout(context: Context, sdkInstance: SdkInstance)
    fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event)
}

object InAppManager {
    private val handler: InAppHandler? by lazy {
        try {
            Class.forName("com.moengage.inapp.internal.InAppHandlerImpl")
                .getDeclaredConstructor().newInstance() as InAppHandler
        } catch (t: Throwable) {
            null
        }
    }

    fun initialiseModule(context: Context) {
        handler?.initialiseModule(context)
    }

    fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        handler?.onAppOpen(context, sdkInstance)
    }

    fun onAppBackground(context: Context, sdkInstance: SdkInstance) {
        handler?.onAppBackground(context, sdkInstance)
    }

    fun onLogout(context: Context, sdkInstance: SdkInstance) {
        handler?.onLogout(context, sdkInstance)
    }

    fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event) {
        handler?.onEventTracked(context, sdkInstance, event)
    }
}
