package com.moengage.inapp.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Follows the app's activities: the resumed one is where in-apps are shown. A new application
 * starts with no activity and no in-app on screen.
 */
internal object InAppModuleManager {
    @Volatile
    var activity: Activity? = null
        private set

    @Volatile
    var currentActivityName: String = ""
        private set

    @Volatile
    var isInAppVisible: Boolean = false

    private var application: Application? = null

    fun initialiseModule(context: Context) {
        val application = context.applicationContext as Application
        synchronized(this) {
            if (this.application === application) return
            this.application = application
            activity = null
            isInAppVisible = false
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                InAppModuleManager.activity = activity
                currentActivityName = activity.javaClass.name
            }

            override fun onActivityDestroyed(activity: Activity) {
                // The in-app views go with the activity that held them.
                if (InAppModuleManager.activity !== activity) return
                InAppModuleManager.activity = null
                isInAppVisible = false
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
