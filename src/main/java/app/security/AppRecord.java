package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm model of one malware-definition entry (table MalwareCache), keyed by the APK's SHA-256:
 * the app it was seen as, with its installer and signing certificates, and the verdict on it.
 */
@RealmClass(name = "MalwareCache")
public class AppRecord extends RealmObject {
    @PrimaryKey
    public String sha256;
    public String packageName;
    public String installerPackage;
    public RealmList<String> signatureHashes = new RealmList<>();
    public String signatureName;
    public String signatureVersion;
    public long scanTime;
    public int riskScore;
    public String riskDetails;

    public String getSha256() {
        return sha256;
    }

    public String getInstallerPackage() {
        return installerPackage;
    }

    public RealmList<String> getSignatureHashes() {
        return signatureHashes;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public String getSignatureVersion() {
        return signatureVersion;
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getRiskScore() {
        return riskScore;
    }

    public String getRiskDetails() {
        return riskDetails;
    }
}
