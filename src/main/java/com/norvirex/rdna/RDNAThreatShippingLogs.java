package com.norvirex.rdna;

/**
 * A threat log row as it is shipped to the server: the log plus who and where it was reported.
 */
public final class RDNAThreatShippingLogs extends RDNA.RDNAThreatLog {
    private String agentUUID;
    private String userID;
    private String sessionID;
    private String sessionType;
    private String deviceUUID;
    private int sentToServer;

    public void setAgentUUID(String agentUUID) {
        this.agentUUID = agentUUID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setSentToServer(int sentToServer) {
        this.sentToServer = sentToServer;
    }
}
