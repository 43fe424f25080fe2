/*
 * Rebuilds a WifiInfoParcel from a Parcel and wraps it in ScanCategory, so callers receive
 * ScanCategory objects and ScanCategory arrays.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class WifiInfoParcelCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      WifiInfoParcel wifiNetworkInfo = new WifiInfoParcel();
      // Strings must be read in the writer's order: serial comes fifth and imei ninth, which is
      // not the order they are declared. Any shift would put each value in the wrong field.
      wifiNetworkInfo.bssid = parcel.readString();
      wifiNetworkInfo.ssid = parcel.readString();
      wifiNetworkInfo.mode = parcel.readString();
      wifiNetworkInfo.vendor = parcel.readString();
      wifiNetworkInfo.serial = parcel.readString();
      wifiNetworkInfo.deviceName = parcel.readString();
      wifiNetworkInfo.osVersion = parcel.readString();
      wifiNetworkInfo.model = parcel.readString();
      wifiNetworkInfo.imei = parcel.readString();
      wifiNetworkInfo.ipAddress = parcel.readString();
      wifiNetworkInfo.gateway = parcel.readString();
      wifiNetworkInfo.hostname = parcel.readString();
      return new ScanCategory(wifiNetworkInfo);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ScanCategory[size];
   }
}
