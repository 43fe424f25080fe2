package app.security;

import android.content.Context;

/**
 * gatewayAddress and gatewayResult are not set by the constructor and stay null until assigned.
 */
public final class WifiNetworkInfo extends LocationCheck {

    public String gatewayAddress;

    public String gatewayResult;

    public WifiNetworkInfo(Context context, TrustedNetwork cache) {
        super(context, cache);
    }
}
