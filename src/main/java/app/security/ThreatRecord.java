package app.security;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Objects;

/**
 * Realm model of one APK upload (table AppStatus), keyed by the file's SHA-256: the transfer that
 * uploads it and, once it is done, the uploaded file's URL.
 */
@RealmClass(name = "AppStatus")
public class ThreatRecord extends RealmObject implements ApkRecordAccessor {

    @PrimaryKey
    public String fileSha256;
    public String appId;
    public String packageName;
    public String remoteUrl;
    public int transferId;

    public ThreatRecord() {
    }

    public ThreatRecord(String packageName, String fileSha256) {
        this.packageName = packageName;
        this.fileSha256 = fileSha256;
    }

    /**
     * The file's hash and its URL, as the hash to binary URL map of the app analysis takes them.
     */
    public String getKey() {
        return fileSha256;
    }

    public String getValue() {
        return remoteUrl;
    }

    @Override
    public int getTransferId() {
        return transferId;
    }

    @Override
    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    @Override
    public String getAppLabel() {
        return appId;
    }

    @Override
    public void setAppLabel(String appLabel) {
        this.appId = appLabel;
    }

    @Override
    public String getFileSha256() {
        return fileSha256;
    }

    @Override
    public void setFileSha256(String fileSha256) {
        this.fileSha256 = fileSha256;
    }

    @Override
    public String getFileUrl() {
        return remoteUrl;
    }

    @Override
    public void setFileUrl(String fileUrl) {
        this.remoteUrl = fileUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Records of the same package and file are the same upload.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ThreatRecord
                && Objects.equals(packageName, ((ThreatRecord) o).packageName)
                && Objects.equals(fileSha256, ((ThreatRecord) o).fileSha256);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, fileSha256);
    }
}
