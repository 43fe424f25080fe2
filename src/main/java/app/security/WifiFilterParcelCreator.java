/*
 * Rebuilds a Report from a Parcel by reading a description, three enum names, a list of tags and a
 * count, in a fixed order. When the count is positive, it also reads an int array of flags. The
 * reads must follow the same order as the writes that produced the parcel, and an unknown enum
 * name makes valueOf throw.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;

public final class WifiFilterParcelCreator implements Parcelable.Creator {

   @Override
   public final Object createFromParcel(Parcel parcel) {
      Report report = new Report();
      report.setDescription(parcel.readString(), false);
      report.source = RiskLevel.valueOf(parcel.readString());
      report.option = ThreatType.valueOf(parcel.readString());
      report.type = ThreatCategory.valueOf(parcel.readString());
      ArrayList<String> details = new ArrayList<>();
      parcel.readStringList(details);
      report.addTags(details);
      if (parcel.readInt() > 0) {
         int[] codeArray = parcel.createIntArray();
         HashSet<Integer> codeSet = new HashSet<>();
         int length = codeArray.length;

         for(int index = 0; index < length; ++index) {
            codeSet.add(Integer.valueOf(codeArray[index]));
         }

         // Duplicates collapse in the set, and an empty array leaves the report's existing flags
         // as they are.
         if (!codeSet.isEmpty()) {
            report.flags.clear();
            report.flags.addAll(codeSet);
         }
      }

      return report;
   }

   @Override
   public final Object[] newArray(int size) {
      return new Report[size];
   }
}
