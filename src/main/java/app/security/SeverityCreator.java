/*
 * Restores an AuthLevel from its ordinal, so reordering AuthLevel constants changes what stored
 * values mean.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class SeverityCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return AuthLevel.values()[parcel.readInt()];
	}

	@Override
	public final Object[] newArray(int size) {
		return new AuthLevel[size];
	}
}
