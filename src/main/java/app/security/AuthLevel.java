/*
 * Parcelable enum of three authentication levels, each with an integer value.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public enum AuthLevel implements Parcelable {
  RDNA_LDA_AUTH_ANY(0),
  RDNA_LDA_AUTH_STRONG(1),
  RDNA_LDA_AUTH_WEAK(2);
  final int intValue;

  AuthLevel(int value) {
    this.intValue = value;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int parcelableFlags) {
    // Only the ordinal is written. For each constant as declared, the ordinal equals intValue, 0
    // to 2.
    dest.writeInt(ordinal());
  }

  public static final Parcelable.Creator<AuthLevel> CREATOR = new SeverityCreator();
}
