/*
 * Parcelable carrier for a package name, its hash strings and a signature that callers set after
 * construction.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableScanRequest implements Parcelable {
    public final String packageName;
    public final String[] hashes;
    public String signature;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as package name, hashes, signature; reading back through CREATOR must
        // keep this same order.
        parcel.writeString(this.packageName);
        parcel.writeStringArray(this.hashes);
        parcel.writeString(this.signature);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableScanRequest> CREATOR = new StringArrayParcelCreator();

    public ParcelableScanRequest(String[] hashes, String packageName) {
        this.packageName = packageName;
        this.hashes = hashes;
    }
}
