/*
 * Normalizes the options' MAC address and, during construction, records which location
 * precondition is unmet, so subclasses start with issues already filled.
 */
package app.security;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base class that records missing location requirements
 */
public abstract class LocationCheck {
    public final TrustedNetwork options;
    public final Context context;
    public final ArrayList issues;

    /**
     * The first reset passes the lowercased MAC, and the second passes getMac() with its colons
     * removed, e.g. aa:bb:cc becomes aabbcc.
     */
    public LocationCheck(Context ctx, TrustedNetwork opt) {
        this.context = ctx;
        this.options = opt;
        this.issues = new ArrayList();
        if (opt.getMac() != null) {
            opt.resetMacAddress(opt.getMac().toLowerCase(Locale.ROOT));
            opt.resetMacAddress(opt.getMac().replace(":", ""));
        }
        this.checkLocationRequirements();
    }

    /**
     * Records at most one issue per call. A missing permission, meaning checkPermission did not
     * return 0, takes precedence, and disabled GPS is reported only when the permission is
     * granted. Each call appends to issues.
     */
    public final void checkLocationRequirements() {
        LocationManager locationManager = (LocationManager) this.context.getSystemService("location");

        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (PermissionHelper.checkPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            KLog.e("ACCESS_FINE_LOCATION permission NOT granted!");
            this.issues.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (!isGpsEnabled) {
            KLog.e("GPS disabled from settings");
            this.issues.add("SETTING_GPS_DISABLED");
        }

    }
}
