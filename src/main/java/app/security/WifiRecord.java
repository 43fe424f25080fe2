/*
 * Carries one Wi-Fi record as four strings, each starting empty, and writes them to a Parcel in
 * the order uniqueId, ssid, macAddress, lastModifiedTime. joinRecords turns a list of records into
 * one text line.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class WifiRecord implements Parcelable {
   public String uniqueId = "";
   public String ssid = "";
   public String macAddress = "";
   public String lastModifiedTime = "";
   public static final Parcelable.Creator<WifiRecord> CREATOR = new ScanRecordCreator();

   /**
    * Each record becomes its four fields joined by commas and followed by a semicolon, the last
    * one included, e.g. one record with fields 1, x, m, t gives "1,x,m,t;"; a null or empty list
    * gives an empty string.
    */
   public static String joinRecords(ArrayList records) {
      StringBuilder builder = new StringBuilder();
      if (records != null) {
         for(int index = 0; index < records.size(); ++index) {
            WifiRecord record = (WifiRecord)records.get(index);
            builder.append(
               String.format(
                  "%s,%s,%s,%s",
                  new Object[]{record.uniqueId, record.ssid, record.macAddress, record.lastModifiedTime}
               )
            );
            builder.append(";");
         }
      }

      return builder.toString();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.uniqueId);
      parcel.writeString(this.ssid);
      parcel.writeString(this.macAddress);
      parcel.writeString(this.lastModifiedTime);
   }

   @Override
   public final int describeContents() {
      return 0;
   }
}
