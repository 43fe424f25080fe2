// Stand-in for the marketing SDK core's LifecycleManager (not served): the app comes to the
// foreground when its first activity starts (app open) and goes to the background when its last
// one stops.
package com.moengage.core.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.inapp.InAppManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import java.util.concurrent.CopyOnWriteArraySet

object LifecycleManager {
    private val backgroundListeners = CopyOnWriteArraySet<AppBackgroundListenerInternal>()
    private var application: Application? = null
    private var startedActivities = 0

    fun addBackgroundListener(listener: AppBackgroundListenerInternal) {
        backgroundListeners.add(listener)
    }

    internal fun registerFor(application: Application) {
        if (this.application === application) return
        this.application = application
        startedActivities = 0
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) onAppOpen(activity.applicationContext)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) onAppBackground(activity.applicationContext)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun onAppOpen(context: Context) {
        SdkInstanceManager.allInstances.forEach { CardManager.onAppOpen(context, it) }
        SdkInstanceManager.allInstances.forEach { InAppManager.onAppOpen(context, it) }
    }

    private fun onAppBackground(context: Context) {
        backgroundListeners.forEach { it.onAppBackground(context) }
        SdkInstanceManager.allInstances.forEach { InAppManager.onAppBackground(context, it) }
    }
}
