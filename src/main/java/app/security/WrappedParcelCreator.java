/*
 * Creates AppInfo objects by handing the Parcel to AppInfo's Parcel constructor, and makes typed
 * AppInfo arrays.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class WrappedParcelCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new AppInfo(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new AppInfo[size];
   }
}
