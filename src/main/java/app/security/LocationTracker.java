/*
 * Keeps the most recent device location for other code to read. The constructor gets the system
 * LocationManager and a Handler on the main looper, then posts a LocationPollTask, which registers
 * this object as the listener. Fixes then arrive through onLocationChanged. When a provider is
 * enabled or disabled, the poll task is posted again so that registration follows the providers
 * that are available.
 */
package app.security;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public final class LocationTracker implements LocationListener {
    public static LocationTracker instance;

    public final LocationManager locationManager;
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    public Handler handler = null;
    /**
     * Null until the poll task reads a last known fix or the first update arrives, so readers must
     * allow for null.
     */
    public Location lastLocation;

    public final void requestUpdates() {
        // Remains of a stripped log statement.
        LogLevel level = LogLevel.LOG_I;
        this.handler.post(new LocationPollTask(this));
    }

    public LocationTracker(Context context) {
        this.locationManager = (LocationManager) context.getSystemService("location");
        // The handler must exist before requestUpdates is called on the next line, because that
        // method posts to it.
        this.handler = new Handler(context.getMainLooper());
        requestUpdates();
    }


    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        this.lastLocation = location;
    }

    @Override // android.location.LocationListener
    public final void onProviderDisabled(String str) {
        // Disabling a provider also re-runs the poll, which can move registration from GPS to the
        // network provider.
        requestUpdates();
    }

    @Override // android.location.LocationListener
    public final void onProviderEnabled(String str) {
        requestUpdates();
    }

    @Override // android.location.LocationListener
    public final void onStatusChanged(String str, int i2, Bundle bundle) {
    }
}
