/*
 * Runnable posted by LocationTracker that checks which location providers are enabled and
 * registers the tracker for updates from one of them. GPS is preferred, and the network provider
 * is used only when GPS is off. When neither is enabled, a ScanTask wrapping this task is posted
 * two seconds later.
 */
package app.security;

import android.os.Handler;

public final class LocationPollTask implements Runnable {
    public final LocationTracker locationTracker;

    public LocationPollTask(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.locationTracker.gpsEnabled = this.locationTracker.locationManager.isProviderEnabled("gps");
            this.locationTracker.networkEnabled = this.locationTracker.locationManager.isProviderEnabled("network");
            // The provider flags are stored on the tracker before the branches, so the tracker
            // keeps the latest enabled state even when this task registers nothing.
            if (!this.locationTracker.gpsEnabled && !this.locationTracker.networkEnabled) {
                // No provider available yet: retry later.
                new Handler().postDelayed(new ScanTask(this), 2000L);
            } else if (this.locationTracker.gpsEnabled) {
                // Asks for updates at least 1000 ms apart and at least 1 metre of movement,
                // delivered to the tracker's onLocationChanged. The last known fix seeds
                // lastLocation until the first update arrives.
                this.locationTracker.locationManager.requestLocationUpdates("gps", 1000L, 1.0f, this.locationTracker);
                if (this.locationTracker.locationManager != null) {
                    this.locationTracker.lastLocation = this.locationTracker.locationManager.getLastKnownLocation("gps");
                }
            } else if (this.locationTracker.networkEnabled) {
                // This branch runs only when GPS is off and the network provider is on.
                this.locationTracker.locationManager.requestLocationUpdates("network", 1000L, 1.0f, this.locationTracker);
                if (this.locationTracker.locationManager != null) {
                    this.locationTracker.lastLocation = this.locationTracker.locationManager.getLastKnownLocation("network");
                }
            }
        } catch (Exception unused) {
        }
    }
}
