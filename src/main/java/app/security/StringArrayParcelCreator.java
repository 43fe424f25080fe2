/*
 * Parcelable.Creator that rebuilds a ParcelableScanRequest from a Parcel and creates typed arrays
 * for Parcel's array reads.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringArrayParcelCreator implements Parcelable.Creator<ParcelableScanRequest> {
    @Override // android.os.Parcelable.Creator
    public final ParcelableScanRequest createFromParcel(Parcel parcel) {
        // The reads must follow the write order: a string, a string array, then the signature
        // string. The first string read becomes the second constructor argument.
        String str = parcel.readString();
        ParcelableScanRequest parcelableScanRequest = new ParcelableScanRequest(parcel.createStringArray(), str);
        parcelableScanRequest.signature = parcel.readString();
        return parcelableScanRequest;
    }

    @Override // android.os.Parcelable.Creator
    public final ParcelableScanRequest[] newArray(int i2) {
        return new ParcelableScanRequest[i2];
    }
}
