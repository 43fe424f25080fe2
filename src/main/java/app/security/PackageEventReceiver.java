/*
 * Turns package install and removal broadcasts into app-scan work on the scan handler, and relays
 * each one as a local installation-status broadcast sent through the monitor's context. The
 * check_all_apps action asks for a full scan instead. Intents with no action, intents without a
 * package in their data, and events about this app's own package are ignored.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calveria.log.KLog;

public final class PackageEventReceiver extends BroadcastReceiver {

    public final AppScanHandler scanner;

    public PackageEventReceiver(final AppScanHandler scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals("check_all_apps")) {
            KLog.d("App scan check received ...");
            scanner.requestScan();
            return;
        }

        String packageName = null;
        if (intent.getData() != null) {
            packageName = intent.getData().getSchemeSpecificPart();
        }
        if (packageName == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The comparison ignores case, so installing this app itself never schedules a scan or
            // a status broadcast.
            if (packageName.equalsIgnoreCase(context.getPackageName())) {
                return;
            }
            KLog.d("Package added ... " + packageName);
            final Handler handler = scanner;
            long sessionId;
            // The session id is the nanoTime read while holding the handler's monitor, so it is
            // taken under the same lock as any code synchronized on this handler.
            synchronized (handler) {
                sessionId = System.nanoTime();
            }
            // ask the scan handler to refresh the app list for the new package
            final Message message = handler.obtainMessage();
            // Added packages go through a raw message carrying these four keys, with
            // package_removed false, while removals below use requestAppRefresh with true.
            final Bundle bundle = new Bundle();
            bundle.putBoolean("refresh_app_list", true);
            bundle.putString("package_name", packageName);
            bundle.putBoolean("package_removed", false);
            bundle.putLong("session_id", sessionId);
            message.setData(bundle);
            handler.sendMessage(message);
            // The cast assumes the scanner's listener is a ThreatMonitor; any other listener type
            // throws ClassCastException here.
            final ThreatMonitor monitor = (ThreatMonitor) scanner.listener;
            final Intent status = new Intent("com.better.workspace.lib.INSTALLATION_STATUS");
            status.putExtra("installation_package", packageName);
            // installation_added is true here and false in the removal branch, which is the only
            // thing that tells the two status broadcasts apart.
            status.putExtra("installation_added", true);
            LocalBroadcastManager.getInstance(monitor.context).sendBroadcast(status);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (packageName.equalsIgnoreCase(context.getPackageName())) {
                return;
            }
            KLog.d("Package removed ... " + packageName);
            scanner.requestAppRefresh(packageName, true);
            final ThreatMonitor monitor = (ThreatMonitor) scanner.listener;
            final Intent status = new Intent("com.better.workspace.lib.INSTALLATION_STATUS");
            status.putExtra("installation_package", packageName);
            status.putExtra("installation_added", false);
            LocalBroadcastManager.getInstance(monitor.context).sendBroadcast(status);
        }
    }
}
