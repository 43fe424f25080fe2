/*
 * Parcelable creator that rebuilds a WifiRecord from four strings.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScanRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        WifiRecord wifiScanRecord = new WifiRecord();
        // The strings are read as uniqueId, ssid, macAddress, then lastModifiedTime; the writer
        // must use the same order, or fields get each other's values.
        wifiScanRecord.uniqueId = in.readString();
        wifiScanRecord.ssid = in.readString();
        wifiScanRecord.macAddress = in.readString();
        wifiScanRecord.lastModifiedTime = in.readString();
        return wifiScanRecord;
    }

    @Override
    public final Object[] newArray(int size) {
        return new WifiRecord[size];
    }
}
