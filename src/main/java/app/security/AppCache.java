/*
 * Persists one cached app record in Realm under the class name AppThreatCache and lets callers
 * read and write it through the NetworkSettings accessors. Each accessor pair reads and writes
 * exactly one field. The accessor names do not match the field names, so the comments on the pairs
 * below say which field each pair touches. The int fields back the int accessors and the two long
 * fields back the long ones.
 */
package app.security;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm entity for the cached app threat verdicts, exposed through NetworkSettings. Flags are
 * stored as ints.
 */
@RealmClass(name = "AppThreatCache")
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

    /**
     * Realm-generated proxy subclasses pass this instanceof check and get their object context
     * injected here. A plain new AppCache() skips it and stays unmanaged.
     */
    public AppCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * getAppLabel and setAppLabel both use name.
     */
    @Override
    public String getAppLabel() {
        return name;
    }

    /**
     * getReasons and setReasons both use onDeviceBinaryLocation.
     */
    @Override
    public String getReasons() {
        return onDeviceBinaryLocation;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * setDetails and getDetails both use installationSource.
     */
    @Override
    public void setDetails(String label) {
        this.installationSource = label;
    }

    @Override
    public String getDetails() {
        return installationSource;
    }

    /**
     * getScanTime and setScanTime both use lastUpdateTime.
     */
    @Override
    public long getScanTime() {
        return lastUpdateTime;
    }

    /**
     * getRiskLevel and setRiskLevel use the isSystemApp int; getVersionOffset and setVersionOffset
     * use isPreloaded.
     */
    @Override
    public int getRiskLevel() {
        return isSystemApp;
    }

    @Override
    public int getVersionOffset() {
        return isPreloaded;
    }

    /**
     * getAccessPolicy and setAccessPolicy use sha256; getSignature and setSignature use binaryUrl.
     */
    @Override
    public String getAccessPolicy() {
        return sha256;
    }

    @Override
    public String getSignature() {
        return binaryUrl;
    }

    /**
     * getThreatType and setThreatType use versionName; getRiskScore and setRiskScore use the int
     * versionCode.
     */
    @Override
    public String getThreatType() {
        return versionName;
    }

    @Override
    public int getRiskScore() {
        return versionCode;
    }

    /**
     * getDescription and setDescription use certificateHash. getVersionCode and setVersionCode use
     * the long firstTimeInstallation, not the int versionCode.
     */
    @Override
    public String getDescription() {
        return certificateHash;
    }

    @Override
    public long getVersionCode() {
        return firstTimeInstallation;
    }

    @Override
    public void setAppLabel(String ssid) {
        name = ssid;
    }

    @Override
    public void setPackageName(String detail) {
        packageName = detail;
    }

    @Override
    public void setThreatType(String bssid) {
        versionName = bssid;
    }

    @Override
    public void setRiskScore(int count) {
        versionCode = count;
    }

    @Override
    public void setAccessPolicy(String security) {
        sha256 = security;
    }

    @Override
    public void setRiskLevel(int securityCode) {
        isSystemApp = securityCode;
    }

    @Override
    public void setScanTime(long timestamp) {
        this.lastUpdateTime = timestamp;
    }

    @Override
    public void setDescription(String status) {
        this.certificateHash = status;
    }

    @Override
    public void setVersionCode(long exp) {
        this.firstTimeInstallation = exp;
    }

    @Override
    public void setVersionOffset(int flags) {
        this.isPreloaded = flags;
    }

    @Override
    public void setReasons(String extra) {
        onDeviceBinaryLocation = extra;
    }

    @Override
    public void setSignature(String key) {
        binaryUrl = key;
    }
}
