package app.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Reads the Wi-Fi connection: whether the active network is Wi-Fi, its SSID and BSSID, and
 * whether its access point asks for no security.
 */
public abstract class NetworkInfoReader {

    public static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * ssid is the SSID without its quotes, bssid the BSSID and open whether the network is
     * open. All stay unset when there is no access point.
     */
    public static Notice readWifiState(Context context) {
        Notice notice = new Notice();
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        if (info != null && info.getBSSID() != null) {
            notice.ssid = info.getSSID() != null ? info.getSSID().replace("\"", "") : null;
            notice.bssid = info.getBSSID();
            notice.open = checkBssid(context, info.getBSSID());
        }
        return notice;
    }

    /**
     * True when the scan result of the access point with this BSSID names no WEP, WPA, SAE or EAP
     * security; false when there is no such scan result.
     */
    public static boolean checkBssid(Context context, String bssid) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = manager != null ? manager.getScanResults() : null;
        if (results != null && bssid != null) {
            for (ScanResult result : results) {
                if (bssid.equalsIgnoreCase(result.BSSID)) {
                    String capabilities = result.capabilities != null ? result.capabilities : "";
                    return !(capabilities.contains("WEP") || capabilities.contains("WPA") || capabilities.contains("SAE") || capabilities.contains("EAP"));
                }
            }
        }
        return false;
    }
}
