/*
 * Parcelable factory that rebuilds ChallengeData objects from a Parcel and allocates typed
 * ChallengeData arrays for Android's parceling machinery.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.rdna.ChallengeData;

public final class ChallengeDataCreator implements Parcelable.Creator<ChallengeData> {

    @Override
    public final ChallengeData createFromParcel(final Parcel source) {
        return new ChallengeData(source);
    }

    @Override
    public final ChallengeData[] newArray(final int size) {
        return new ChallengeData[size];
    }
}
