/*
 * Holds an application threat finding on top of the shared Report fields, and both constructors
 * set its type to APPLICATION. It crosses process boundaries as a Parcelable: writeToParcel
 * appends its own fields after the base Report data, and AppResultCreator reads them back in the
 * same order.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.calveria.log.KLog;

public final class AppThreatResult extends Report {

    public AppInfo endpoint;
    public String packageName;
    public String appVersion;
    public int riskScore;
    public int detectionCount;

    public AppThreatResult() {
        setType(ThreatCategory.APPLICATION);
    }

    public AppThreatResult(AppInfo endpoint) {
        this.endpoint = endpoint;
        setType(ThreatCategory.APPLICATION);
    }

    public String toString() {
        // Shows the endpoint's name, or the text "null" when no endpoint is set.
        return endpoint == null ? String.valueOf(endpoint) : endpoint.name;
    }

    /**
     * Two results are equal when both their endpoint and the inherited option are equal; risk
     * score, detection count, package name and version are ignored.
     */
    public boolean equals(Object o) {
        if (o instanceof AppThreatResult) {
            AppThreatResult rhs = (AppThreatResult) o;
            boolean valid = true;

            valid &= this.endpoint.equals(rhs.endpoint);
            valid &= this.option.equals(rhs.option);

            return valid;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(riskScore);
        dest.writeInt(detectionCount);
        dest.writeString(packageName);
        dest.writeString(appVersion);
        dest.writeParcelable(endpoint, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppThreatResult> CREATOR = new AppResultCreator();

    /**
     * Builds a line of the form "[App x] reason", where x is the endpoint's string form or "null".
     * It stores that line as the description and also logs it.
     */
    public void report(String reason) {
        StringBuilder logs = new StringBuilder();

        logs.append(String.format("[App %s] %s", this.endpoint, reason));

        setDescription(logs.toString(), true);

        KLog.d(logs);
    }

}
