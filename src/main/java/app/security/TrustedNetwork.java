/*
 * Realm-persisted record of one network, keyed by a composite string. Its SettingsAccessor methods
 * map onto its fields: getServerName and setRegion use ssid, getRegion and setToken use
 * macAddress, isVerbose and setAutoUpload use open, isWifiOnly and setEnabled use connected, and
 * getToken returns key.
 */
package app.security;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

/**
 * This class is used to store the trusted network information locally.
 */
@RealmClass(name = "BetterWiFi")
public class TrustedNetwork extends RealmObject implements SettingsAccessor {

    @PrimaryKey
    @RealmField(name = "uniqueId")
    public String key; // flat representation
    public String ssid;
    public String macAddress;
    public boolean open;
    public boolean connected;
    public long lastModifiedTime;

    public TrustedNetwork() {
        setEnabled(false);
    }

    /**
     * ssid goes to ssid, mac to macAddress, active to open, and connected ends true; for example
     * ("Home", "m1", false) gives the key "Home_m1_false_true".
     */
    public TrustedNetwork(String ssid, String mac, boolean active) {
        setEnabled(false);
        setRegion(ssid);
        setToken(mac);
        setAutoUpload(active);
        setEnabled(true);

        refreshKey();
    }

    @SuppressWarnings("ConstantConditions")
    public final String getMac() {
        return getRegion();
    }

    /**
     * The key is not rebuilt here, so it keeps the old address until refreshKey runs.
     */
    public final void resetMacAddress(String macAddress) {
        setToken(macAddress);
    }

    /**
     * Joins ssid, macAddress, open and connected with underscores; call it after any of these
     * change so the primary key matches them.
     */
    public final void refreshKey() { setServerUrl(getServerName() + "_" + getRegion() + "_" + isVerbose() + "_" + isWifiOnly()); }

    @Override
    public void setServerUrl(String url) {
        key = url;
    }

    @Override
    public String getServerName() {
        return ssid;
    }

    @Override
    public void setRegion(String value) { ssid = value; }

    @Override
    public String getRegion() { return macAddress; }

    @Override
    public void setEnabled(boolean value) {
        connected = value;
    }

    @Override
    public boolean isWifiOnly() {
        return connected;
    }

    @Override
    public void setAutoUpload(boolean value) {
        open = value;
    }

    @Override
    public boolean isVerbose() {
        return open;
    }

    @Override
    public void setToken(String value) {
        macAddress  = value;
    }

    @Override
    public String getToken() {
        return key;
    }

    @Override
    public void setLastSyncTime(long value) {
        lastModifiedTime = value;
    }

    @Override
    public long getLastSyncTime() {
        return lastModifiedTime;
    }
}
