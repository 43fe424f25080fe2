package com.norvirex.rdna;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.security.AuthLevel;
import security.ChallengeDataCreator;

public final class ChallengeData implements Parcelable {

    public String challengeId;
    public String userName;
    public String appName;
    public RDNA.RDNAChallengeAuthType authType;
    public RDNA.RDNAChallengeLDAPolicy ldaPolicy;
    public AuthLevel payload;
    public String prompt;
    public Activity activity;

    public ChallengeData(Activity activity) {
        this.activity = activity;
    }

    public static final Parcelable.Creator<ChallengeData> CREATOR =
            new ChallengeDataCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.challengeId);
        out.writeString(this.userName);
        out.writeString(this.appName);
        out.writeString(this.prompt);
        out.writeParcelable(this.authType, flags);
        out.writeParcelable(this.ldaPolicy, flags);
        out.writeParcelable(this.payload, flags);
    }

    public ChallengeData(Parcel in) {
        challengeId = in.readString();
        userName = in.readString();
        appName = in.readString();
        prompt = in.readString();
        authType = in.readParcelable(RDNA.RDNAChallengeAuthType.class.getClassLoader());
        ldaPolicy = in.readParcelable(RDNA.RDNAChallengeLDAPolicy.class.getClassLoader());
        payload = in.readParcelable(AuthLevel.class.getClassLoader());
    }

}
