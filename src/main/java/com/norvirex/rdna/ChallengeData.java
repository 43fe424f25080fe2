/*
 * Carries the texts and settings for an authentication prompt and can be written to and rebuilt
 * from an Android Parcel. The Activity is set only by the Activity constructor and is never
 * written to the parcel, so an instance rebuilt from a Parcel has a null context.
 */
package com.norvirex.rdna;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.security.AuthLevel;
import app.security.ChallengeDataCreator;

public final class ChallengeData implements Parcelable {

    public String title;
    public String subtitle;
    public String description;
    public RDNA.RDNAChallengeAuthType authType;
    public RDNA.RDNAChallengeLDAPolicy ldaPolicy;
    public AuthLevel authenticator;
    public String negativeButtonText;
    public Activity context;

    public ChallengeData(Activity context) {
        this.context = context;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds instances from a parcel.
     */
    public static final Parcelable.Creator<ChallengeData> CREATOR =
            new ChallengeDataCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor: four strings, then
        // authType, ldaPolicy and authenticator. Reordering either side shifts every later field.
        out.writeString(this.title);
        out.writeString(this.subtitle);
        out.writeString(this.description);
        out.writeString(this.negativeButtonText);
        out.writeParcelable(this.authType, flags);
        out.writeParcelable(this.ldaPolicy, flags);
        out.writeParcelable(this.authenticator, flags);
    }

    public ChallengeData(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        negativeButtonText = in.readString();
        authType = in.readParcelable(RDNA.RDNAChallengeAuthType.class.getClassLoader());
        ldaPolicy = in.readParcelable(RDNA.RDNAChallengeLDAPolicy.class.getClassLoader());
        authenticator = in.readParcelable(AuthLevel.class.getClassLoader());
    }

}
