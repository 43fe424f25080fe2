package app.security;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lets Parcel rebuild ScanReport objects and allocate typed arrays of them.
 */
public final class ScanReportCreator implements Parcelable.Creator<ScanReport> {

    @Override
    public final ScanReport createFromParcel(final Parcel source) {
        return new ScanReport(source);
    }

    @Override
    public final ScanReport[] newArray(final int size) {
        return new ScanReport[size];
    }
}
