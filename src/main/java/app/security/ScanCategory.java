package app.security;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The APK upload's credentials, under the names the app scan reads them by. Built from the
 * WifiInfoParcel that ThreatScanTask fills (bucket, tenant, user, device id, endpoint and keys,
 * or account, pool and roles) and parcelled as its twelve strings. apiKey is the bucket, which both
 * credential sets carry.
 */
public final class ScanCategory implements Parcelable {
    public static final Parcelable.Creator CREATOR = new WifiInfoParcelCreator();
    public final String host;
    public final String port;
    public final String userName;
    public final String password;
    public final String sessionToken;
    public final String accessKey;
    public final String secretKey;
    public final String region;
    public final String bucket;
    public final String clientCert;
    public final String clientKey;
    public final String keyPassword;
    public final String apiKey;
    public final String tenant;

    public ScanCategory(WifiInfoParcel info) {
        this.host = info.mode;
        this.tenant = info.mode;
        this.port = info.ipAddress;
        this.sessionToken = info.ipAddress;
        this.userName = info.ssid;
        this.password = info.bssid;
        this.accessKey = info.gateway;
        this.secretKey = info.hostname;
        this.region = info.imei;
        this.bucket = info.vendor;
        this.clientCert = info.serial;
        this.clientKey = info.deviceName;
        this.keyPassword = info.osVersion;
        this.apiKey = info.vendor;
    }

    /**
     * Same order as WifiInfoParcelCreator reads.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeString(userName);
        dest.writeString(tenant);
        dest.writeString(bucket);
        dest.writeString(clientCert);
        dest.writeString(clientKey);
        dest.writeString(keyPassword);
        dest.writeString(apiKey);
        dest.writeString(region);
        dest.writeString(sessionToken);
        dest.writeString(accessKey);
        dest.writeString(secretKey);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
