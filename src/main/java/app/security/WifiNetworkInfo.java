package app.security;

import android.content.Context;

/**
 * ssid and bssid are not set by the constructor and stay null until assigned.
 */
public final class WifiNetworkInfo extends LocationCheck {

    public String bssid;

    public String ssid;

    public WifiNetworkInfo(Context context, CachedNetwork2 cache) {
        super(context, cache);
    }
}
