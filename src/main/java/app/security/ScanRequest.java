/*
 * Builds app scan results in two ways. loadStoredEntries rebuilds results from records cached in
 * Realm, keeping only apps whose installed version still matches. buildResult runs a fresh
 * analysis through AppInsightClient and optionally uploads the APKs it reports as missing.
 * isAllowed filters threat types against the requested checks.
 */
package app.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Provides <code>AbstractChecker</code> implementation
 * for installed applications
 */
public final class ScanRequest extends AbstractChecker {

    /**
     * When true, isAllowed rejects every threat type listed in checks.
     */
    public final boolean excludeOpen;

    public final boolean verbose;
    public final String primary;
    public final String secondary;
    public final String tag;
    /**
     * Handed to the analysis as its result list and may still be null when buildResult runs.
     */
    public ArrayList ignoredList;
    /**
     * When non-null, buildResult loads stored records for the analysis and may upload missing APKs
     * through it.
     */
    public ApkUploader ssidFilter;
    /**
     * Read under the instance lock in buildResult together with ssidFilter.
     */
    public ScanCategory config;
    public String[] allowedSsids;
    public String[] blockedSsids;
    public float threshold;
    public boolean enabled;

    /**
     * Creates a <code>AbstractChecker</code> for installed apps
     * on the device
     * @param context Application context
     * @param threats Threat types handled by this checker
     */
    public ScanRequest(Context context, String primary, String secondary, String tag,
                ThreatType[] threats, boolean excludeOpen, boolean enabled, boolean verbose,
                String[] blackList, String[] whiteList, float threshold) {
        super(context, threats);
        this.excludeOpen = excludeOpen;
        this.verbose = verbose;
        this.primary = primary;
        this.secondary = secondary;
        this.tag = tag;
        this.enabled = enabled;
        // Copied so that later changes to the caller's array do not reach this object; a null list
        // leaves the field null.
        if (whiteList != null) {
            this.allowedSsids =
                    Arrays.copyOf(whiteList, whiteList.length);
        }
        if (blackList != null) {
            this.blockedSsids =
                    Arrays.copyOf(blackList, blackList.length);
        }
        this.threshold = threshold;
    }

    /**
     * Loads application results stored previously in
     * the database
     * @return Results of stored apps whose installed version
     * still matches the stored one
     */
    public final ArrayList loadStoredEntries() {
        ArrayList results = new ArrayList<>();
        // The Realm is closed in the finally block, so it is released even when a stored record
        // fails to convert.
        Realm realm =
                Realm.getInstance(EngineModule
                        .getRealmConfiguration());
        RealmResults entries =
                realm
                        .where(AppCache.class).findAll();
        try {
        for (int i = 0; i < entries.size(); i++) {
            AppCache cache = (AppCache) entries.get(i);
            Context context = this.context;
            AppInfo appInfo;
            AppThreatResult eval;
            // A record is kept only if the app is still installed and the stored code minus offset
            // equals the installed versionCode string, e.g. code 105 with offset 5 gives "100",
            // which matches only an installed version "100".
            if (cache != null
                    && (appInfo = AppInspector.buildAppInfoByPackage(context.getPackageManager(), cache.getPackageName())) != null
                    && String.valueOf(cache.getVersionCode() - cache.getVersionOffset()).equals(appInfo.versionCode)) {
                appInfo.sha256 = cache.getSignature();
                eval = new AppThreatResult(appInfo);
                eval.type = ThreatCategory.APPLICATION;
                eval.detectionCount = cache.getRiskLevel();
                eval.riskScore = cache.getRiskScore();
                // valueOf throws IllegalArgumentException if the stored name matches no constant,
                // which ends the whole load rather than skipping the record.
                eval.option = ThreatType.valueOf(cache.getThreatType());
                eval.source = RiskLevel.valueOf(cache.getAccessPolicy());
                eval.packageName = cache.getDescription();
                eval.appVersion = cache.getDetails();
                eval.setDescription(cache.getReasons(), false);
            } else {
                eval = null;
            }
            if (eval != null) {
                results.add(eval);
            }
        }
        } finally {
            realm.close();
        }
        return results;
    }

    public final Pair buildResult() throws IOException, JSONException {
        AppInsightClient appInsight = new AppInsightClient(this.context,
                this.primary, this.secondary, this.threshold,
                this.tag, this.context.getPackageName(), this.checks,
                this.excludeOpen, this.verbose);
        appInsight.enabled = this.enabled;
        ArrayList results = this.ignoredList;
        HashMap data = new HashMap<>();
        // Records with an empty or null value are skipped, and a repeated key keeps the value of
        // its last record, because HashMap.put replaces it.
        if (this.ssidFilter != null) {
            ArrayList entries =
                    ApkUploader.loadAllRecords();
            for (int i = 0; i < entries.size(); i++) {
                if (!TextUtils.isEmpty(((ThreatRecord) entries.get(i)).getValue())) {
                    data.put(((ThreatRecord) entries.get(i)).getKey(), ((ThreatRecord) entries.get(i)).getValue());
                }
            }
        }
        ThreatDefinitions eval = appInsight.analyze(results, data);
        List children = eval.missingApks;
        ArrayList apps;
        // config and ssidFilter are read under the lock, so the upload check sees both at the same
        // point in time.
        synchronized (this) {
            ScanCategory config = this.config;
            // The upload needs both apiKey (the bucket) and tenant. Without them the second element
            // of the pair is null.
            if (config != null && this.ssidFilter != null &&
                    !TextUtils.isEmpty(config.apiKey) &&
                    !TextUtils.isEmpty(this.config.tenant)) {
                // Upload results
                apps = this.ssidFilter.uploadPackages(children);
            } else {
                apps = null;
            }
        }
        // The first element is always the analysis; the second is the upload result, or null when
        // no upload ran.
        return new Pair<>(eval, apps);
    }

    /**
     * Determines whether a threat type may be reported
     *
     * @param flag Threat type to check
     */
    public final boolean isAllowed(ThreatType flag) {
        // isCritical can only turn true while excludeOpen is set, so with it off every type is
        // allowed.
        boolean excludeBenign = this.excludeOpen;

        boolean isCritical = false;
        ThreatType[] requestedThreats = this.checks;
        if (requestedThreats != null) {
            // Example: with checks {A, B} and excludeOpen true, isAllowed(A) is false and
            // isAllowed(C) is true; a null checks array allows everything.
            for (ThreatType currentThreat : requestedThreats) {
                if (currentThreat == flag && excludeBenign) {
                    isCritical = true;
                    break;
                }
            }
        }

        // Not allowed when the type is requested and open results are excluded
        return !isCritical;
    }
}
