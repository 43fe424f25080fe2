/*
 * Sets or clears the window flag FLAG_SECURE on the app's activities; the flag keeps window
 * content out of screenshots and non-secure displays. enable turns the mode on and registers for
 * activity lifecycle callbacks once. After that, every lifecycle event re-applies the current mode
 * to that activity and records the activity. disable clears the flag on every recorded activity
 * and unregisters.
 */
package app.security;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;

import com.calveria.log.KLog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class SecureWindowGuard implements Application.ActivityLifecycleCallbacks, ViewTreeObserver.OnWindowFocusChangeListener {

    public final Context context;
    public boolean enabled = false;
    /**
     * This flag is set after the first registration attempt even when no Application was found, so
     * enable never registers twice.
     */
    public boolean registered = false;
    /**
     * Backed by a WeakHashMap, so tracked activities can still be garbage collected;
     * onActivityDestroyed also removes them explicitly.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public SecureWindowGuard(Context context) {
        this.context = context;
    }

    public void enable() {
        enabled = true;

        if (!registered) {
            Application app = (Application) context.getApplicationContext();

            if (app != null) {
                app.registerActivityLifecycleCallbacks(this);
            }

            registered = true;
        }
    }

    public void disable() {
        enabled = false;

        // The flag has to be cleared here because, once the callbacks are unregistered, no later
        // lifecycle event would reach these windows.
        for (Activity activity : activities) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        activities.clear();

        if (!registered) {
            return;
        }

        Application app = (Application) context.getApplicationContext();

        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(this);
        }

        registered = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        applySecureFlag(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        applySecureFlag(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        applySecureFlag(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        applySecureFlag(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        applySecureFlag(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        applySecureFlag(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Called from every lifecycle callback except destroy, so a change to enabled reaches an
     * activity at its next lifecycle event. Passing FLAG_SECURE as both value and mask changes
     * only that one bit.
     */
    public void applySecureFlag(Activity activity) {
        activities.add(activity);
        if (enabled) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Only logs the focus state and each window view in the process; it changes no flags.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        KLog.d(hasFocus);

        for (View v : WindowInspector.getGlobalWindowViews()) {
            KLog.d(v);
        }
    }

    /**
     * Returns true when the device is protected by a PIN, pattern or password.
     */
    public static boolean isDeviceSecure2(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return manager.isDeviceSecure();
    }
}
