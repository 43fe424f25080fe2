/*
 * Rebuilds an AppThreatResult from a parcel. It first reads the shared Report fields through
 * Report.CREATOR and makes a new instance from them with Report.create. It then reads the
 * app-specific fields in the order AppThreatResult.writeToParcel wrote them.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppResultCreator implements Parcelable.Creator<AppThreatResult> {
    @Override
    public AppThreatResult createFromParcel(Parcel in) {
        Report res = Report.CREATOR.createFromParcel(in);

        AppThreatResult holder = (AppThreatResult) Report.create(res.type, res.source, res.option, res.message, res.flags, res.tags);
        // Each read must follow the write order exactly, because a parcel has no field names and a
        // swapped pair would shift every later value.
        holder.riskScore = in.readInt();
        holder.detectionCount = in.readInt();
        holder.packageName = in.readString();
        holder.appVersion = in.readString();
        holder.endpoint = in.readParcelable(AppInfo.class.getClassLoader());

        return holder;
    }

    @Override
    public AppThreatResult[] newArray(int size) {
        return new AppThreatResult[size];
    }
}
