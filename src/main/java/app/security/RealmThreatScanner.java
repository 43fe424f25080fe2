package app.security;

import android.content.Context;

import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;

/**
 * The app threat checks over the engine's Realm, which stays open until the caller closes it.
 */
public final class RealmThreatScanner extends ThreatEvaluator {
    public final Realm realm;

    public RealmThreatScanner(Context context, float vtThreshold, ThreatType[] exemptTypes, boolean allowExempt) {
        super(context, vtThreshold, exemptTypes, allowExempt, false);
        this.realm = Realm.getInstance(EngineModule.getRealmConfiguration());
    }
}
