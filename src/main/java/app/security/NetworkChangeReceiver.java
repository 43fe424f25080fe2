/*
 * Broadcast receiver that turns Wi-Fi and connectivity broadcasts into calls on a NetworkEngine.
 * On a Wi-Fi connection it reports the network name and BSSID check result to the engine's
 * ThreatMonitor listener and may send the engine a message. On a Wi-Fi disconnect it reports
 * nulls. The engine also receives a message when connectivity is lost. The engine's lastSsid and
 * skipNextMessage fields are read and updated here, so they carry state from one broadcast to the
 * next.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calveria.log.KLog;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public final NetworkEngine monitor;

    public NetworkChangeReceiver(NetworkEngine networkEngine) {
        this.monitor = networkEngine;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The two action checks are independent if statements, and each broadcast is handled by
        // whichever branch matches its action.
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            WifiManager wifiManager = (WifiManager) this.monitor.context.getApplicationContext().getSystemService("wifi");
            if (networkInfo != null) {
                // Both the connected flag and the CONNECTED detailed state must hold. Intermediate
                // states such as connecting match neither branch and are ignored.
                if (networkInfo.isConnected() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    KLog.d("Wifi connected .. :)");
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // A missing connection info or BSSID returns early, so neither listener call
                    // runs and no message is sent.
                    if (connectionInfo == null || connectionInfo.getBSSID() == null) {
                        return;
                    }
                    String ssid = connectionInfo.getSSID();
                    String str = "";
                    if (ssid != null) {
                        // Removes the quotes Android puts around the SSID, so "\"Home\"" becomes
                        // "Home".
                        str = ssid.replace("\"", "");
                    }
                    // An empty name or the literal "0x" skips both listener calls. The message
                    // step below still runs.
                    if (!TextUtils.isEmpty(str) && !str.equals("0x")) {
                        boolean bssidCheck = NetworkInfoReader.checkBssid(this.monitor.context, connectionInfo.getBSSID());
                        // sendWifiThreat fires only when the name differs from the last one
                        // reported, while sendThreatAlert fires on every qualifying connect.
                        // Reconnecting to "Home" twice therefore gives one sendWifiThreat and two
                        // sendThreatAlert calls.
                        if (!str.equals(this.monitor.lastSsid)) {
                            KLog.d("wifi change occurred! --> ".concat(str));
                            KLog.d("Reporting wifi change .." + str + " , " + String.valueOf(bssidCheck));
                            ((ThreatMonitor) this.monitor.listener).sendWifiThreat(str, connectionInfo.getBSSID(), bssidCheck);
                            this.monitor.lastSsid = str;
                        }
                        ((ThreatMonitor) this.monitor.listener).sendThreatAlert(str, connectionInfo.getBSSID(), bssidCheck);
                    }
                    // When skipNextMessage is set, this connect sends no message. The flag is
                    // cleared straight afterwards, so only one message is skipped.
                    if (!this.monitor.skipNextMessage) {
                        this.monitor.sendMessage(this.monitor.obtainMessage());
                    }
                    this.monitor.skipNextMessage = false;
                } else if (!networkInfo.isConnected() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    KLog.d("wifi disconnected");
                    ((ThreatMonitor) this.monitor.listener).sendWifiThreat(null, null, false);
                    ((ThreatMonitor) this.monitor.listener).sendThreatAlert(null, null, false);
                }
            }
        }
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            // A missing active network or one that is not connecting counts as lost. The engine
            // gets a message, and the skip flag is cleared so the next Wi-Fi connect sends its
            // message.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                this.monitor.sendMessage(this.monitor.obtainMessage());
                this.monitor.skipNextMessage = false;
            }
        }
    }
}
