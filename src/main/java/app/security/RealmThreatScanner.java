package app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * The app threat checks over the engine's Realm, which stays open until the caller closes it.
 */
public final class RealmThreatScanner extends ThreatEvaluator {
    public final Realm realm;

    public RealmThreatScanner(Context context, float vtThreshold, ThreatType[] exemptTypes, boolean allowExempt) {
        super(context, vtThreshold, exemptTypes, allowExempt, false);
        this.realm = Realm.getInstance(EngineModule.getRealmConfiguration());
    }

    /** A MALWARE verdict for an app whose APK the malware cache lists under a signature. */
    public AppThreatResult checkMalware(AppInfo appInfo, String signatureName, String signatureVersion, long scanTime) {
        if (signatureName == null || !isTypeAllowed(ThreatType.MALWARE)) {
            return null;
        }
        String threatReport = String.format("Convicting hash %s as malicious by signature %s (version %s, scanned %d)",
                appInfo.sha256, signatureName, signatureVersion, scanTime);
        KLog.d("b", threatReport);
        AppThreatResult appResult = new AppThreatResult(appInfo);
        appResult.source = RiskLevel.HIGH;
        appResult.option = ThreatType.MALWARE;
        appResult.appVersion = signatureName;
        appResult.report(threatReport);
        return appResult;
    }

    /** A DeepThinker verdict kept in the malware cache: a risk score of 1 is malicious. */
    public AppThreatResult checkMalwareScore(AppInfo appInfo, int riskScore, String convictedBy, String riskDetails, long scanTime) {
        return convictByDeepThinker(appInfo, riskScore == 1, convictedBy, riskDetails, null);
    }

    /**
     * The harmful-app check: each installed app that is not a system app and whose APK hash is in
     * the malware cache. It reads the cache through its own Realm, as it runs on a worker thread.
     */
    public ArrayList<AppThreatResult> checkHarmfulApps() {
        ArrayList<AppThreatResult> results = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Realm cache = Realm.getInstance(EngineModule.getRealmConfiguration());
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo app = AppInspector.buildAppInfo(pm, info);
            app.sha256 = AppInspector.computeApkSha256(pm, info.packageName);
            AppRecord record = cache.where(AppRecord.class).equalTo("sha256", app.sha256).findFirst();
            if (record != null) {
                AppThreatResult result = checkMalware(app, record.getSignatureName(), record.getSignatureVersion(), record.getScanTime());
                if (result != null) {
                    results.add(result);
                }
            }
        }
        cache.close();
        return results;
    }
}
