/*
 * BroadcastReceiver tied to a HealthChecker that acts only on the THREAT_FOUND action while that
 * checker is running and has a status callback. When the system_alert extra is true it reads the
 * Wi-Fi extras into a new ThreatDetail.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ThreatFoundReceiver extends BroadcastReceiver {
    public final HealthChecker threatMonitor;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action are ignored.
        if (action != null) {
            if (action.equals("com.better.workspace.lib.THREAT_FOUND")) {
                // The running check comes first, so a stopped checker ignores the broadcast even
                // with a callback set.
                if (!threatMonitor.running) return;
                if (threatMonitor.statusCallback != null) {
                    final boolean threatFound = intent.getBooleanExtra("system_alert", false);
                    intent.getBooleanExtra("system_alert_1", false);
                    intent.getLongExtra("threat_async_session_id", -1L);
                    if (threatFound) {
                        // The packageName local holds the wifi_ssid extra and scanner holds
                        // wifi_bssid; either is null when absent.
                        final String packageName = intent.getStringExtra("wifi_ssid");
                        final String scanner = intent.getStringExtra("wifi_bssid");
                        final boolean security = intent.getBooleanExtra("wifi_open", false);
                        ThreatDetail info = new ThreatDetail();
                        info.detail = packageName;
                        info.source = scanner;
                        info.active = security;
                    }
                }
            }
        }
    }

    public ThreatFoundReceiver(HealthChecker threatMonitor) {
        super();
        this.threatMonitor = threatMonitor;
    }
}
