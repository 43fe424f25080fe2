/*
 * Device record whose getters return the stored fields and whose status marks the change it
 * carries. deleteDevice sets RDNA_DEVSTATUS_DELETE, while setNewDeviceName renames the device and
 * sets RDNA_DEVSTATUS_UPDATE. Whichever of the two runs last decides the status. Example: a delete
 * followed by a rename leaves the record marked UPDATE with the new name.
 */
package com.norvirex.rdna;

public final class DeviceDetailsImpl extends RDNA.RDNADeviceDetails {

    /**
     * All values go straight to the RDNADeviceDetails constructor. The two epoch times are boxed
     * Longs and can hold null.
     */
    public DeviceDetailsImpl(String deviceUUID, String deviceName, String deviceRegistrationTime, RDNA.RDNADeviceBinding deviceBinding, RDNA.RDNADeviceStatus deviceStatus, String lastAccessTime, String appUUID, boolean isCurrentDevice, Long deviceRegistrationEpochTime, Long lastAccessEpochTime) {
        super(deviceUUID, deviceName, deviceRegistrationTime, deviceBinding, deviceStatus, lastAccessTime, appUUID, isCurrentDevice, deviceRegistrationEpochTime, lastAccessEpochTime);
    }

    @Override
    public final void deleteDevice() {
        setDeviceStatus(RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_DELETE);
    }

    @Override
    public final String getAppUUID() {
        return this.appUUID;
    }

    @Override
    public final boolean getCurrentDevice() {
        return this.isCurrentDevice;
    }

    @Override
    public final RDNA.RDNADeviceBinding getDeviceBinding() {
        return this.deviceBinding;
    }

    @Override
    public final String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public final Long getDeviceRegistrationEpochTime() {
        return this.deviceRegistrationEpochTime;
    }

    @Override
    public final String getDeviceRegistrationTime() {
        return this.deviceRegistrationTime;
    }

    @Override
    public final RDNA.RDNADeviceStatus getDeviceStatus() {
        return this.deviceStatus;
    }

    @Override
    public final String getDeviceUUID() {
        return this.deviceUUID;
    }

    @Override
    public final Long getLastAccessEpochTime() {
        return this.lastAccessEpochTime;
    }

    @Override
    public final String getLastAccessTime() {
        return this.lastAccessTime;
    }

    @Override
    public final void setNewDeviceName(String newName) {
        setDeviceName(newName);
        setDeviceStatus(RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_UPDATE);
    }
}
