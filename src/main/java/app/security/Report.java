/*
 * Base type for parcelable threat reports, holding a message, a risk level, a category, a threat
 * type, integer flags and string tags. create builds the subclass that matches a category and
 * fills it. setDescription can prefix the message with device details. writeToParcel writes the
 * enum names and both collections in a fixed order that the reading side must follow.
 */
package app.security;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashSet;

public class Report implements Parcelable {

    public static final Parcelable.Creator<Report> CREATOR = new WifiFilterParcelCreator();
    public final HashSet<Integer> flags;
    public final ArrayList<String> tags;
    public String message;
    public RiskLevel source;
    public ThreatCategory type;
    public ThreatType option;

    public Report() {
        this.flags = new HashSet<Integer>();
        this.tags = new ArrayList<String>();
    }

    /**
     * Picks the subclass from the category: APPLICATION gives AppThreatResult, NETWORK gives
     * NetworkResult and DEVICE gives ThreatReport. The message is stored without a prefix, flags
     * are copied only when non-empty, tags are appended, and type is left unset.
     */
    public static Report create(ThreatCategory cat, RiskLevel src, ThreatType opt, String msg, HashSet flags, ArrayList tags) {
        Report threat = null;

        if (cat == ThreatCategory.APPLICATION) {
            threat = new AppThreatResult();
        }

        if (cat == ThreatCategory.NETWORK) {
            threat = new NetworkResult();
        }

        if (cat == ThreatCategory.DEVICE) {
            threat = new ThreatReport();
        }
        threat.source = src;
        threat.option = opt;
        threat.setDescription(msg, false);

        if (flags != null && !flags.isEmpty()) {
            threat.flags.clear();
            threat.flags.addAll(flags);
        }

        threat.addTags(tags);

        return threat;
    }

    /**
     * The device id comes through the HealthChecker singleton's context and stays null when there
     * is no instance. With the flag set, four bracketed fields go before the message, the first a
     * fixed string. For example, SDK 33, model M, product P and message "x" give "[...] [id] [33]
     * [M (P)] x".
     */
    public final void setDescription(String msg, boolean includeTimestamp) {

        String str = null;
        if (HealthChecker.getInstance((Context) null) != null) {
            str = Settings.Secure.getString(HealthChecker.getInstance((Context) null).context.getContentResolver(), "android_id");
        }
        if (includeTimestamp) {
            msg = String.format("[%s] [%s] [%s] [%s] %s", new Object[]{"7.1.35", str, Build.VERSION.SDK_INT, (Build.MODEL + " (" + Build.PRODUCT + ")"), msg});
        }
        this.message = msg;
    }

    public final void setType(ThreatCategory type) {
        this.type = type;
    }

    /**
     * A null or empty list adds nothing; otherwise the entries are appended after any existing
     * tags.
     */
    public final void addTags(ArrayList<String> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            this.tags.addAll(arrayList);
        }
    }

    /**
     * Writes in this order: message, the source, option and type names, tags, then the flag count
     * followed by the flags as an int array, or a single 0 when there are none. source, option and
     * type must be non-null because toString is called on them. The flags come from a HashSet, so
     * their order in the parcel is not fixed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.source.toString());
        dest.writeString(this.option.toString());
        dest.writeString(this.type.toString());
        dest.writeStringList(this.tags);

        if (this.flags != null && !this.flags.isEmpty()) {
            int[] values = new int[this.flags.size()];
            int index = 0;
            for (Integer flag : this.flags) {
                values[index] = flag.intValue();
                index++;
            }

            dest.writeInt(this.flags.size());
            dest.writeIntArray(values);
            return;
        }

        dest.writeInt(0);
    }

    public String toString() {
        return this.option + " ==> " + this.message;
    }

    public int describeContents() {
        return 0;
    }
}
