/*
 * Declares getter and setter pairs for one stored scan record, covering its identity, threat
 * classification, risk values, version data and scan time; the interface holds no logic of its
 * own.
 */
package app.security;

public interface NetworkSettings {

    String getPackageName();

    void setRiskLevel(int riskLevel);

    void setScanTime(long scanTime);

    void setPackageName(String packageName);

    String getAppLabel();

    void setRiskScore(int riskScore);

    /**
     * The version code is a long while its offset is an int, so an implementation has to store
     * them as separate values.
     */
    void setVersionCode(long versionCode);

    void setAppLabel(String appLabel);

    String getThreatType();

    void setVersionOffset(int versionOffset);

    void setThreatType(String threatType);

    String getAccessPolicy();

    void setAccessPolicy(String accessPolicy);

    long getScanTime();

    void setReasons(String reasons);

    String getReasons();

    void setSignature(String signature);

    String getSignature();

    void setDetails(String details);

    String getDetails();

    void setDescription(String description);

    String getDescription();

    int getRiskLevel();

    int getRiskScore();

    int getVersionOffset();

    long getVersionCode();
}
