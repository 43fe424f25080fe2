/*
 * Handles package install and removal broadcasts, ignoring intents with no action, intents with no
 * package data, and events for this app's own package. An added package sets stateNotInitialized
 * on the shared SecurityScanner while holding its lock. A removed package cancels the scan through
 * the handler's listener, which is cast to ThreatScanHandler. Nothing happens when the handler has
 * no listener.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calveria.log.KLog;

public final class PackageChangeReceiver extends BroadcastReceiver {
    public final PackageChangeHandler handler;

    public PackageChangeReceiver(PackageChangeHandler handler) {
        this.handler = handler;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String str;
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getData() != null) {
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the package name.
            str = intent.getData().getSchemeSpecificPart();
        } else {
            str = null;
        }
        if (str == null) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            if (str.equalsIgnoreCase(context.getPackageName())) {
                return;
            }
            KLog.d("Package added ... ".concat(str));
            if (this.handler.listener != null) {
                SecurityScanner engine = ((ThreatScanHandler) this.handler.listener).engine;
                // The flag is written while locking the scanner, so code that locks the same
                // object sees the change.
                synchronized (engine) {
                    engine.stateNotInitialized = true;
                }
            }
        } else if (!intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") || str.equalsIgnoreCase(context.getPackageName()) || this.handler.listener == null) {
        } else {
            ((ThreatScanHandler) this.handler.listener).cancelScan();
        }
    }
}
