/*
 * Registers this object once as an app-background listener and passes each background event to
 * every CardController the provider has created so far. initialiseModule checks hasInitialised
 * both before and inside the lock, so repeated or concurrent calls register the listener only
 * once.
 */
package com.moengage.cards.core.internal

import android.content.Context
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger

internal object CardModuleManager : AppBackgroundListenerInternal {

    private var hasInitialised = false
    private val lock = Any()
    private const val tag = "CardsCore_2.0.2_CardModuleManager"

    fun initialiseModule() {
        if (hasInitialised) return
        synchronized(lock) {
            if (hasInitialised) return
            Logger.print { "$tag initialiseModule() : Initialising Cards module" }
            LifecycleManager.addBackgroundListener(this)
            hasInitialised = true
        }
    }

    override fun onAppBackground(context: Context) {
        Logger.print { "$tag onAppBackground() : " }
        // Controllers for instances that have not requested one yet receive nothing.
        CardInstanceProvider.controllerCache.values.forEach {
            it.onAppBackground(context)
        }
    }
}
