/*
 * Declares accessors for sync time, token, region and server settings, plus flags; several have
 * only a getter or a setter.
 */
package app.security;

public interface SettingsAccessor {
    long getLastSyncTime();

    void setLastSyncTime(long lastSyncTime);

    String getToken();

    void setToken(String token);

    boolean isVerbose();

    boolean isWifiOnly();

    void setEnabled(boolean enabled);

    String getRegion();

    void setRegion(String region);

    String getServerName();

    void setServerUrl(String serverUrl);

    void setAutoUpload(boolean autoUpload);
}
