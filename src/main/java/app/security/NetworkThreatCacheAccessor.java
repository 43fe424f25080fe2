package app.security;

import io.realm.RealmList;

/**
 * Accessors of a stored network threat (Realm table NetworkThreatCache).
 */
public interface NetworkThreatCacheAccessor {
    String getLabel();
    void setLabel(String label);
    RealmList getServices();
    void setServices(RealmList services);
    String getMacAddress();
    void setMacAddress(String macAddress);
    String getDeviceType();
    void setDeviceType(String deviceType);
    long getTimestamp();
    void setTimestamp(long timestamp);
    String getSignal();
    void setSignal(String signal);
    String getLocation();
    void setLocation(String location);
    String getVendor();
    RealmList getPorts();
    int getRssi();
    RealmList getIpAddresses();
    boolean isEnabled();
    RealmList getDnsServers();
    String getSummary();
    String getOsVersion();
    String getModel();
    String getHostname();
    void setRssi(int rssi);
    String getSsid();
    void setIpAddresses(RealmList ipAddresses);
    void setDnsServers(RealmList dnsServers);
    void setVendor(String vendor);
    void setModel(String model);
    void setOsVersion(String osVersion);
    void setHostname(String hostname);
    void setSummary(String summary);
    void setSsid(String ssid);
    void setPorts(RealmList ports);
    void setEnabled(boolean enabled);
}
