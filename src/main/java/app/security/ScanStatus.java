/*
 * Mutable session and identity holder; the constructor sets placeholders: an empty sessionId,
 * "PRE_INIT" as sessionType and "NA" for the other three.
 */
package app.security;

public final class ScanStatus {

    public String sessionId;

    public String userId;

    public String sessionType;

    public String deviceUuid;

    public String agentId;

    public ScanStatus() {
        this.sessionId = "";
        this.userId = "NA";
        this.sessionType = "PRE_INIT";
        this.deviceUuid = "NA";
        this.agentId = "NA";
    }
}
