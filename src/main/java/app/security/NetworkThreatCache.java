/*
 * Realm model for one saved network threat, filled from a NetworkResult in
 * NetworkEngine.handleMessage. @RealmField stores each Java field under a different column name,
 * so queries and migrations must use the column names, not the field names. The constructor gives
 * every object four empty lists so callers can add to them at once. The accessor methods implement
 * NetworkThreatCacheAccessor over the fields.
 */
package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;

public class NetworkThreatCache extends RealmObject implements NetworkThreatCacheAccessor {

    /**
     * Column bssid; NetworkEngine stores the result's MAC address here.
     */
    @RealmField(name = "bssid")
    public String summary;
    /**
     * Column reason; NetworkEngine does not set it.
     */
    @RealmField(name = "reason")
    public String ssid;
    /**
     * Column severity; holds the name of the result's risk level.
     */
    @RealmField(name = "severity")
    public String deviceType;
    /**
     * Column type; holds the name of the threat type.
     */
    @RealmField(name = "type")
    public String macAddress;
    /**
     * Column description; holds the result's message.
     */
    @RealmField(name = "description")
    public String signal;
    /**
     * Column attackerPort; holds the result's response time.
     */
    @RealmField(name = "attackerPort")
    public int rssi;
    /**
     * Column rawResponse; holds the wire certificate.
     */
    @RealmField(name = "rawResponse")
    public String location;
    /**
     * Column httpsCertIssuer; holds the certificate issuers.
     */
    @RealmField(name = "httpsCertIssuer")
    public RealmList<String> ipAddresses;
    /**
     * Column httpsCertSubject; holds the certificate subjects.
     */
    @RealmField(name = "httpsCertSubject")
    public RealmList<String> dnsServers;
    /**
     * Column httpsCertSHA1; NetworkEngine replaces this list object when it has SHA-1 values.
     */
    @RealmField(name = "httpsCertSHA1")
    public RealmList<String> services;
    /**
     * Column missingPermissions; holds the result's tags.
     */
    @RealmField(name = "missingPermissions")
    public RealmList<String> ports;
    /**
     * Column attackerMACAddress; holds the wire response.
     */
    @RealmField(name = "attackerMACAddress")
    public String osVersion;
    /**
     * Column arpEntries; holds the ARP entries joined into one string.
     */
    @RealmField(name = "arpEntries")
    public String hostname;
    /**
     * Column httpsDomain; holds the benchmark URL.
     */
    @RealmField(name = "httpsDomain")
    public String vendor;
    /**
     * Column attackerAddress; holds the benchmark pin.
     */
    @RealmField(name = "attackerAddress")
    public String model;
    /**
     * Column ssid; holds the result's SSID.
     */
    @RealmField(name = "ssid")
    public String label;
    /**
     * Column openNetwork; holds whether the result's network was open.
     */
    @RealmField(name = "openNetwork")
    public boolean enabled;
    /**
     * Column detectionTimestamp; NetworkEngine does not set it, so it stays 0 unless a caller sets
     * it.
     */
    @RealmField(name = "detectionTimestamp")
    public long timestamp;

    /**
     * On a Realm proxy the object context is injected first. The four lists then get new empty
     * RealmLists through the setters, so a fresh unmanaged record never has a null list.
     */
    public NetworkThreatCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setIpAddresses(new RealmList());
        setDnsServers(new RealmList());
        setServices(new RealmList());
        setPorts(new RealmList());
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public RealmList getServices() {
        return this.services;
    }

    @Override
    public void setServices(RealmList services) {
        this.services = services;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getSignal() {
        return signal;
    }

    @Override
    public void setSignal(String signal) {
        this.signal = signal;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getVendor() {
        return this.vendor;
    }

    @Override
    public RealmList getPorts() {
        return this.ports;
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public RealmList getIpAddresses() {
        return this.ipAddresses;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public RealmList getDnsServers() {
        return this.dnsServers;
    }

    @Override
    public String getSummary() {
        return this.summary;
    }

    @Override
    public String getOsVersion() {
        return this.osVersion;
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public String getHostname() {
        return this.hostname;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String getSsid() {
        return this.ssid;
    }

    @Override
    public void setIpAddresses(RealmList ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    @Override
    public void setDnsServers(RealmList dnsServers) {
        this.dnsServers = dnsServers;
    }

    @Override
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setPorts(RealmList ports) {
        this.ports = ports;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
