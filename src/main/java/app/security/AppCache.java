package app.security;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm entity for cached app facts, exposed through NetworkSettings. Accessor names do not match
 * fields: for example, getLabel reads packageName but setLabel writes installationSource. Flags
 * are stored as ints.
 */
public class AppCache extends RealmObject implements NetworkSettings {

    public static final int SCHEMA_VERSION = 0;

    public String packageName;
    public String name;
    public String versionName;
    public int versionCode;
    public String sha256;
    public String onDeviceBinaryLocation;
    public String binaryUrl;
    public String certificateHash;
    public String installationSource;
    public int isSystemApp;
    public int isPreloaded;
    public long firstTimeInstallation;
    public long lastUpdateTime;

    public AppCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String getSecurity() {
        return name;
    }

    @Override
    public String getExtra() {
        return onDeviceBinaryLocation;
    }

    @Override
    public String getLabel() {
        return packageName;
    }

    @Override
    public void setLabel(String label) {
        // Writes installationSource, not packageName, so it pairs with getTags rather than
        // getLabel.
        this.installationSource = label;
    }

    @Override
    public String getTags() {
        return installationSource;
    }

    @Override
    public long getTimestamp() {
        return lastUpdateTime;
    }

    @Override
    public int getRank() {
        return isSystemApp;
    }

    @Override
    public int getLevel() {
        return isPreloaded;
    }

    @Override
    public String getDetail() {
        return sha256;
    }

    @Override
    public String getKey() {
        return binaryUrl;
    }

    @Override
    public String getBssid() {
        return versionName;
    }

    @Override
    public int getCount() {
        return versionCode;
    }

    @Override
    public String getStatus() {
        return certificateHash;
    }

    @Override
    public long getExpiry() {
        return firstTimeInstallation;
    }

    @Override
    public void setSsid(String ssid) {
        name = ssid;
    }

    @Override
    public void setDetail(String detail) {
        // setDetail writes packageName, while getDetail reads sha256.
        packageName = detail;
    }

    @Override
    public void setBssid(String bssid) {
        versionName = bssid;
    }

    @Override
    public void setLabelCode(int count) {
        versionCode = count;
    }

    @Override
    public void setSecurity(String security) {
        sha256 = security;
    }

    @Override
    public void setSecurityCode(int securityCode) {
        // The system-app flag goes in through setSecurityCode and comes out through getRank.
        isSystemApp = securityCode;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.lastUpdateTime = timestamp;
    }

    @Override
    public void setStatus(String status) {
        this.certificateHash = status;
    }

    @Override
    public void setExpiry(long exp) {
        this.firstTimeInstallation = exp;
    }

    @Override
    public void setFlags(int flags) {
        this.isPreloaded = flags;
    }

    @Override
    public void setExtra(String extra) {
        onDeviceBinaryLocation = extra;
    }

    @Override
    public void setKey(String key) {
        binaryUrl = key;
    }
}
