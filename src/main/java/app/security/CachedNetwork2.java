package app.security;

import io.realm.RealmObject;

/**
 * This class is used to store the trusted network information locally.
 */
public class CachedNetwork2 extends RealmObject implements SettingsAccessor {

    public String key; // flat representation
    public String ssid;
    public String macAddress;
    public boolean open;
    public boolean active;
    public long lastModifiedTime;

    public CachedNetwork2() {
        setEnabled(false);
    }

    public CachedNetwork2(String ssid, String mac, boolean active) {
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

    public final void resetMacAddress(String macAddress) {
        setToken(macAddress);
    }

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
        open = value;
    }

    @Override
    public boolean isWifiOnly() {
        return open;
    }

    @Override
    public void setAutoUpload(boolean value) {
        active = value;
    }

    @Override
    public boolean isVerbose() {
        return active;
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
