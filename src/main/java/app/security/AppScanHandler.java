/*
 * Runs app threat scans on a Handler thread: scan requests, single-package refresh requests and
 * malware definition updates all arrive as Messages and are processed in handleMessage. configure
 * must run before the first scan message is processed, since it creates the shared ScanRequest
 * session that every scan reads. A scan first updates the cached appList, then convicts apps from
 * stored Realm AppRecord entries, adds the live scanner checks and drops allow-listed packages. It
 * then stores the outcome in results under resultLock and passes a copy to reportResults, which
 * persists it and notifies the listener. When uploads are enabled, transfer callbacks on this same
 * object queue a new scan once an upload completes.
 */
package app.security;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;
import com.norvirex.mtd.engine.api.MalwareDefinition;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class AppScanHandler extends Handler implements TransferListener {
    /**
     * Equals the default what of obtainMessage(), so scan and refresh messages, which never set
     * what, carry this value and go down the scan path in handleMessage.
     */
    public static final int NONE = 0;
    /**
     * Message what for a definition update posted by sendDefinition; handleMessage processes these
     * and returns without scanning.
     */
    private static final int DEFINITIONS = 1000;

    public final Context context;
    /**
     * Latest threats; each clear-and-refill in handleMessage happens while holding resultLock, and
     * reportResults is given a copy rather than this set.
     */
    public final HashSet<AppThreatResult> results;
    public final ScanMarker listener;
    public final PackageEventReceiver packageReceiver;
    /**
     * Matches package add and remove broadcasts; the "package" data scheme is required because
     * those broadcasts carry a package URI, and without it the filter would not match them.
     */
    public final IntentFilter packageFilter;
    public final IntentFilter checkFilter;

    /**
     * Cached non-system apps with their APK hashes, built by loadInstalledApps and patched by
     * refresh messages; both change it inside synchronized (this).
     */
    public final ArrayList<AppInfo> appList;
    /**
     * Starts true so the first scan message loads the full list; loadInstalledApps sets it back to
     * false.
     */
    public boolean appListStale = true;

    /**
     * Set from configure's ssidFilterUrl; a non-null value enables the upload step at the end of
     * handleMessage.
     */
    public String uploadKey = null;
    public ScanCategory config;

    public boolean pendingFlag = false;
    public final ReentrantLock resultLock;

    /**
     * Null until the first configure call creates it; handleMessage dereferences it, so configure
     * must run before any scan message is handled.
     */
    public ScanRequest session;

    public AppScanHandler (final Context c, final Looper l, final ScanMarker callback) {
        super(l);
        context = c;
        results = new HashSet<>();
        listener = callback;

        packageReceiver = new PackageEventReceiver(this);
        // Package added and removed events
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        checkFilter = new IntentFilter();
        checkFilter.addAction("check_all_apps");

        appList = new ArrayList<>();

        resultLock = new ReentrantLock();
    }

    /**
     * Session ids come from System.nanoTime and travel in the message bundle; every reportResults
     * call made for that message passes the same id to the listener.
     */
    public final void requestScan () {
        final long sessionId;
        synchronized (this) {
            sessionId = System.nanoTime();
        }
        final Message msg = this.obtainMessage();
        final Bundle b = new Bundle();
        b.putLong("session_id", sessionId);
        msg.setData(b);
        this.sendMessage(msg);
    }

    public final void requestAppRefresh (final String packageName, final boolean removed) {
        final long sessionId;
        synchronized (this) {
            sessionId = System.nanoTime();
        }
        final Message msg = this.obtainMessage();
        final Bundle b = new Bundle();
        // This flag makes handleMessage patch appList for this one package before scanning,
        // instead of rebuilding the whole list.
        b.putBoolean("refresh_app_list", true);
        b.putString("package_name", packageName);
        b.putBoolean("package_removed", removed);
        b.putLong("session_id", sessionId);
        msg.setData(b);
        this.sendMessage(msg);
    }

    public final void configure (final ReportType reportType,
                    final String ssidFilterUrl,
                    final String uid,
                    final String cloudUrl,
                    final String[] accessTokens,
                    final ScanCategory config,
                    final String[] blockedSsids,
                    final String[] allowedSsids,
                    final float threshold,
                    final boolean enabled,
                    final ThreatType[] checksAllowed,
                    final boolean excludeOpen) {

        this.uploadKey = ssidFilterUrl;

        this.config = config;

        // Only the first call builds the session with uid, cloudUrl, checksAllowed, excludeOpen
        // and the download-only flag; later calls keep those and only update the fields set below.
        if (session == null) {
            session = new ScanRequest(context,
                    ssidFilterUrl, uid, cloudUrl, checksAllowed, excludeOpen,
                    enabled, reportType == ReportType.DOWNLOAD_ONLY,
                    blockedSsids, allowedSsids, threshold);
        }

        // Copies the arrays so later edits to the caller's arrays do not reach the session.
        if (blockedSsids != null) {
            session.blockedSsids = Arrays.copyOf(blockedSsids, blockedSsids.length);
        } else {
            session.blockedSsids = null;
        }

        // A null allowed list makes handleMessage and reportResults skip the package exclusion
        // step entirely.
        if (allowedSsids != null) {
            session.allowedSsids = Arrays.copyOf(allowedSsids, allowedSsids.length);
        } else {
            session.allowedSsids = null;
        }

        session.threshold = threshold;
        session.enabled = enabled;
        session.config = config;

        // The uploader is built at most once: only when none exists yet and config has a host plus
        // either a session token or a client certificate.
        if (session.ssidFilter == null) {
            if (config != null &&
                    !TextUtils.isEmpty(config.host) &&
                    (!TextUtils.isEmpty(session.config.sessionToken) || !TextUtils.isEmpty(session.config.clientCert))) {

                CacheConfig cacheConfig;
                // A session token takes precedence: when both are set, the key-based credentials
                // are used and the certificate fields are ignored.
                if (!TextUtils.isEmpty(session.config.sessionToken)) {
                    cacheConfig = new CacheConfig();
                    cacheConfig.accessKey = session.config.accessKey;
                    cacheConfig.secretKey = session.config.secretKey;
                    cacheConfig.sessionToken = session.config.sessionToken;
                    cacheConfig.region = session.config.region;
                    cacheConfig.bucket = session.config.bucket;
                } else {
                    cacheConfig = new CacheConfig();
                    cacheConfig.clientCert = session.config.clientCert;
                    cacheConfig.clientKey = session.config.clientKey;
                    cacheConfig.keyPassword = session.config.keyPassword;
                    cacheConfig.bucket = session.config.bucket;
                }

                session.ssidFilter = new ApkUploader(session.context,
                        session.config.host, session.config.port,
                        session.config.userName, session.config.password, cacheConfig);
            }
        }
    }

    /**
     * Load the {@link android.content.pm.ApplicationInfo} of the non-system apps installed on the device
     * and store them in {@link AppScanHandler#appList}
     */
    public final void loadInstalledApps() {
        synchronized (this) {
            // Clearing first means a rebuild replaces the list; apps that fail below are simply
            // absent from it.
            appList.clear();

            PackageManager pkgMan;
            pkgMan = context.getPackageManager();

            String selfPackage = context.getPackageName();
            ArrayList<AppInfo> filteredApps = new ArrayList<>();

            List<ApplicationInfo> pkgList = pkgMan.getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < pkgList.size(); i++) {
                try {
                    if (pkgList.get(i).packageName.equals(selfPackage)) {
                        continue; // exclude this app from the list
                    }

                    final boolean isSystemApp = (pkgList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    // Preloaded is decided by the APK path alone, independent of the system flag;
                    // for example a sourceDir of /system/app/X/X.apk counts.
                    final boolean isPreloaded = pkgList.get(i).sourceDir.startsWith("/system/");

                    AppInfo ai = AppInspector.buildAppInfo(pkgMan, pkgList.get(i));
                    // This hash is what handleMessage compares with the cached AppRecord hash
                    // before applying a stored malware verdict.
                    ai.sha256 = AppInspector.computeApkSha256(pkgMan, ai.packageName);
                    ai.isSystemApp = isSystemApp;
                    ai.isPreloaded = isPreloaded;
                    // Build the list of apps that are not system apps
                    if (!isSystemApp) {
                        filteredApps.add(ai);
                    }
                } catch (Exception e) {
                    KLog.e("unable to process app");
                }
            }
            appList.addAll(filteredApps);

            // Marks the list fresh so handleMessage does not call this again until the flag is set
            // back to true.
            appListStale = false;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // Definition updates take this branch and never reach the scan below.
        if (msg.what == DEFINITIONS) {
            final Parcelable parcelable = msg.getData().getParcelable("m_key");
            final MalwareDefinition definition = (MalwareDefinition) parcelable;
            if (definition != null) {
                if (!TextUtils.isEmpty(definition.getDownloadURL())) {
                    try {
                        CacheConfig cacheConfig;
                        // Uses the handler's own config from configure; as there, a session token
                        // selects key credentials and otherwise the client certificate fields are
                        // used.
                        if (!TextUtils.isEmpty(config.sessionToken)) {
                            cacheConfig = new CacheConfig();
                            cacheConfig.accessKey = config.accessKey;
                            cacheConfig.secretKey = config.secretKey;
                            cacheConfig.sessionToken = config.sessionToken;
                            cacheConfig.region = config.region;
                            cacheConfig.bucket = config.bucket;
                        } else {
                            cacheConfig = new CacheConfig();
                            cacheConfig.clientCert = config.clientCert;
                            cacheConfig.clientKey = config.clientKey;
                            cacheConfig.keyPassword = config.keyPassword;
                            cacheConfig.bucket = config.bucket;
                        }

                        // An IOException from the cache refresh is logged and the message is
                        // dropped; no retry is scheduled here.
                        MalwareCacheLoader.refreshCache(context, definition, cacheConfig);
                    } catch (IOException e) {
                        KLog.e(e);
                    }
                }
            }
            return;
        }
        KLog.d("Checking apps ..." + (String.valueOf(System.currentTimeMillis() / 1000L)));
        // Plain scan requests carry none of these keys, so the defaults leave refresh false and
        // the patch step is skipped.
        String packageName = msg.getData().getString("package_name", null);
        boolean removed = msg.getData().getBoolean("package_removed", false);
        boolean refresh = msg.getData().getBoolean("refresh_app_list", false);
        if (refresh) {
            KLog.d("refreshing app list ...");
            synchronized (this) {
                // At most one entry is removed, because the search stops at the first app with
                // this package name.
                if (removed) {
                    // Check for the removed app and mark it for deletion
                    ArrayList<Integer> deletables = new ArrayList<>();
                    for (int i = 0; i < appList.size(); i++) {
                        if (appList.get(i).packageName.equals(packageName)) {
                            deletables.add(i);
                            break;
                        }
                    }
                    // Delete the marked appInfo
                    for (int i = 0; i < deletables.size(); i++) {
                        // intValue() selects remove(int index); passing the Integer itself would
                        // call remove(Object) and remove nothing.
                        appList.remove(deletables.get(i).intValue());
                    }
                } else {
                    // Check for the newly added app and update appList
                    AppInfo ai = AppInspector.buildAppInfoByPackage(context.getPackageManager(), packageName);
                    if (ai != null) {
                        ai.sha256 = AppInspector.computeApkSha256(context.getPackageManager(), packageName);
                        appList.add(ai);
                    }

                }
            }

        }

        // True on the first scan, or whenever the flag is set again, in which case the whole list
        // is rebuilt.
        if (appListStale) {
            loadInstalledApps();
        }

        MalwareCacheLoader.loadAssetCache(context);

        // Messages without a session id are reported under -1.
        final long sessionId = msg.getData().getLong("session_id", -1L);

        // The session's ignoredList becomes the same list object as appList, not a copy.
        session.ignoredList = appList;
        final HashSet<AppThreatResult> found = new HashSet<>();
        ArrayList<AppInfo> scanList = new ArrayList<>();
        final ArrayList<AppInfo> knownApps = session.ignoredList;
        // This branch builds a list from the installed non-system apps without hashing them and
        // scans only those AppInspector.isSideloaded accepts; otherwise every app in the known
        // list is scanned.
        if (knownApps == null) {
            // No app list yet: load the installed apps and keep the sideloaded ones
            final Context scanContext = session.context;
            final PackageManager pkgMan = scanContext.getPackageManager();
            final String selfPackage = scanContext.getPackageName();
            final ArrayList<AppInfo> installed = new ArrayList<>();
            final List<ApplicationInfo> pkgList = pkgMan.getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < pkgList.size(); i++) {
                try {
                    if (pkgList.get(i).packageName.equals(selfPackage)) {
                        continue;
                    }

                    final boolean isSystemApp = (pkgList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    final boolean isPreloaded = pkgList.get(i).sourceDir.startsWith("/system/");

                    AppInfo ai = AppInspector.buildAppInfo(pkgMan, pkgList.get(i));
                    ai.isSystemApp = isSystemApp;
                    ai.isPreloaded = isPreloaded;
                    if (!isSystemApp) {
                        installed.add(ai);
                    }
                } catch (Exception e) {
                    KLog.e("unable to process app");
                }
            }
            for (int i = 0; i < installed.size(); i++) {
                if (AppInspector.isSideloaded(installed.get(i))) {
                    scanList.add(installed.get(i));
                }
            }
        } else {
            scanList = knownApps;
        }

        // The scanner's Realm serves the cache lookups and the checks below and is closed once all
        // scanner checks have run, before filtering.
        final RealmThreatScanner scanner = new RealmThreatScanner(session.context, session.threshold, session.checks, session.excludeOpen);
        scanner.enabled = session.enabled;

        // Convict apps from the results stored in the cache
        final ArrayList<AppThreatResult> cachedThreats = new ArrayList<>();
        for (int x = 0; x < scanList.size(); x++) {
            final AppInfo app = scanList.get(x);
            // Every cached record for the package is examined, so one app can yield one result per
            // record; found is a HashSet, which merges results that compare equal.
            RealmResults<AppRecord> records = scanner.realm.where(AppRecord.class).equalTo("packageName", app.packageName).findAll();
            for (int y = 0; y < records.size(); y++) {
                final AppRecord record = records.get(y);
                if (record == null) {
                    continue;
                }
                // The repackaged check needs a record whose installer was com.android.vending
                // while the app now counts as sideloaded; the record's stored signature hashes are
                // passed to checkRepackaged.
                if (scanner.isTypeAllowed(ThreatType.APP_REPACKAGED) && record.getInstallerPackage() != null
                        && record.getInstallerPackage().equals("com.android.vending")
                        && AppInspector.isSideloaded(app)) {
                    String[] hashes = new String[record.getSignatureHashes().size()];
                    for (int z = 0; z < record.getSignatureHashes().size(); z++) {
                        hashes[z] = (String) record.getSignatureHashes().get(z);
                    }
                    AppThreatResult repackaged = scanner.checkRepackaged(app, hashes, true);
                    if (repackaged != null) {
                        KLog.d("a", "convicting %s with hash %s as repackaged from cache",
                                repackaged.endpoint, repackaged.endpoint.sha256);
                        cachedThreats.add(repackaged);
                        // A repackaged conviction skips the malware checks for this record.
                        continue;
                    }
                }
                // Cached malware verdicts apply only when the stored hash equals the current APK
                // hash, so a record for a different build of the same package is ignored here.
                if (record.getSha256() != null && record.getSha256().equals(app.sha256)
                        && scanner.isTypeAllowed(ThreatType.MALWARE)) {
                    AppThreatResult malicious = scanner.checkMalware(app, record.getSignatureName(),
                            record.getSignatureVersion(), record.getScanTime());
                    if (malicious != null) {
                        KLog.d("a", "convicting %s with hash %s as malicious from cache",
                                malicious.endpoint.packageName, malicious.endpoint.sha256);
                        cachedThreats.add(malicious);
                    } else {
                        // Without a signature match, the stored risk score and details are tried
                        // through checkMalwareScore.
                        AppThreatResult scored = scanner.checkMalwareScore(app, record.getRiskScore(), null,
                                record.getRiskDetails(), record.getScanTime());
                        if (scored != null) {
                            KLog.d("a", "convicting %s with hash %s as malicious by DeepThinker from cache",
                                    scored.endpoint.packageName, scored.endpoint.sha256);
                            cachedThreats.add(scored);
                        }
                    }
                }
            }
        }
        found.addAll(cachedThreats);

        final ArrayList<AppThreatResult> harmful = new ArrayList<>();
        if (scanner.isTypeAllowed(ThreatType.MALWARE)) {
            // The handler's looper may be the main looper; the check then runs on a worker thread,
            // but join still blocks this thread until it finishes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the check runs on a worker thread that is joined
                Thread worker = new Thread(new AppendListTask(scanner, harmful));
                worker.start();

                try {
                    worker.join();
                } catch (InterruptedException e) {
                    // If interrupted, the scan continues with whatever harmful holds at that
                    // point.
                    KLog.e("InterruptedException when checking for harmful apps");
                }
            } else {
                harmful.addAll(scanner.checkHarmfulApps());
            }
        }
        found.addAll(harmful);
        found.addAll(new ArrayList<AppThreatResult>());
        found.addAll(scanner.checkBlackList(session.blockedSsids));
        found.addAll(session.loadStoredEntries());
        scanner.realm.close();

        // Drop threats for excluded packages
        final ArrayList<AppThreatResult> filtered = new ArrayList<>();
        // Allowed entries are trimmed and matched exactly: " com.example.app " excludes
        // com.example.app, but a prefix such as com.example excludes nothing.
        if (session.allowedSsids != null) {
            for (AppThreatResult threat : found) {
                boolean excluded = false;
                for (String allowedSsid : session.allowedSsids) {
                    if (allowedSsid.trim().equals(threat.endpoint.packageName)) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    filtered.add(threat);
                }
            }
        } else {
            filtered.addAll(found);
        }
        final ArrayList<AppThreatResult> appThreats = new ArrayList<>(filtered);

        // results is replaced as a whole while locked; the copy handed to reportResults is taken
        // after the lock is released.
        resultLock.lock();

        results.clear();

        results.addAll(appThreats);

        resultLock.unlock();

        reportResults(sessionId, new ArrayList<>(results));

        // The upload step needs an uploadKey from configure and at least one of the malware or
        // repackaged checks allowed.
        if (uploadKey != null && (session.isAllowed(ThreatType.MALWARE) || session.isAllowed(ThreatType.APP_REPACKAGED))) {
            try {
                // pair.first is ThreatDefinitions with upload-derived threats and an optional
                // definition; pair.second is a list of TransferObserver objects.
                final Pair pair = session.buildResult();
                if (pair.second != null && ((List) pair.second).size() > 0) {
                    // Registering this handler on each transfer routes its state, progress and
                    // errors to the TransferListener methods below.
                    for (int i = 0; i < ((List) pair.second).size(); i++) {
                        ((TransferObserver) ((List) pair.second).get(i)).setTransferListener(this);
                    }
                }
                final List uploadThreats = ((ThreatDefinitions) pair.first).threats;

                // The second report for the same sessionId carries the local threats plus the
                // upload threats, so the listener gets two updates for one scan message.
                resultLock.lock();

                results.clear();

                results.addAll(appThreats);
                if (uploadThreats != null) {
                    results.addAll(uploadThreats);
                }

                resultLock.unlock();

                reportResults(sessionId, new ArrayList<>(results));

                final MalwareDefinition definition = ((ThreatDefinitions) pair.first).definition;
                if (definition != null) {
                    // The definition is queued as a DEFINITIONS message and handled on the same
                    // looper after this scan returns.
                    sendDefinition(definition);
                }
            } catch (JSONException | IOException e) {
                // A JSON or IO failure here only skips the upload step; the first report has
                // already been sent.
                KLog.e(e);
            }
        }
    }

    /**
     * Filters out allowed packages, replaces the whole AppCache table in Realm with one row per
     * remaining threat, then posts the same filtered list to the listener under the given session
     * id.
     */
    public final void reportResults(long sessionId, ArrayList<AppThreatResult> threats) {
        // Drop threats for excluded packages
        final ArrayList<AppThreatResult> filterThreats = new ArrayList<>();
        // Same allow-list rule as in handleMessage, applied again because the second call also
        // passes upload threats that were never filtered.
        if (session.allowedSsids != null) {
            for (int i = 0; i < threats.size(); i++) {
                boolean excluded = false;
                for (String allowedSsid : session.allowedSsids) {
                    if (allowedSsid.trim().equals(threats.get(i).endpoint.packageName)) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    filterThreats.add(threats.get(i));
                }
            }
        } else {
            filterThreats.addAll(threats);
        }

        ArrayList<AppCache> entries = new ArrayList<>();
        for (int j = 0; j < filterThreats.size(); j++) {
            final AppThreatResult result = filterThreats.get(j);
            AppCache entry = new AppCache();
            // Each AppCache field takes the source value shown, whatever its name, and anything
            // reading AppCache relies on this exact mapping.
            entry.packageName = result.endpoint.packageName;
            entry.binaryUrl = result.endpoint.sha256;
            // versionCode must be a decimal string: Long.parseLong below throws
            // NumberFormatException otherwise, which ends this call before anything is stored or
            // reported.
            entry.isPreloaded = result.option.ordinal();
            // Ordinal offset by the app's version code. For example, version code 100 and
            // ordinal 3 store 103.
            entry.firstTimeInstallation = Long.parseLong(result.endpoint.versionCode) + result.option.ordinal();
            entry.versionCode = result.riskScore;
            entry.isSystemApp = result.detectionCount;
            entry.installationSource = result.appVersion;
            entry.versionName = result.option.name();
            entry.sha256 = result.source.toString();
            entry.certificateHash = result.packageName;
            entry.onDeviceBinaryLocation = result.message;

            entries.add(entry);
        }

        // One transaction deletes every AppCache row and inserts the new ones, so the table holds
        // only the latest report; an empty report leaves it empty.
        Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
        realm.beginTransaction();
        realm.delete(AppCache.class);
        if (!entries.isEmpty()) {
            realm.copyToRealm(entries);
        }
        realm.commitTransaction();
        realm.close();

        if (listener != null) {
            // The listener must be a ThreatMonitor or the cast throws ClassCastException; the
            // update is posted while holding the monitor's lock.
            final ThreatMonitor reporter = (ThreatMonitor) listener;
            synchronized (reporter) {
                reporter.postUpdate(sessionId, filterThreats, ThreatCategory.APPLICATION);
            }
        }
    }

    @Override
    public final void onStateChanged(int id, TransferState state) {
        KLog.d("a", String.format(Locale.ROOT, "Upload state changed for id %d, %s", id, state.toString()));

        // Only COMPLETED is handled; every other state is just logged.
        if (state.equals(TransferState.COMPLETED)) {
            final ApkUploader uploader = session.ssidFilter;
            final Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
            ThreatRecord obj = realm.where(ThreatRecord.class).equalTo("transferId", id).findFirst();
            // copyFromRealm yields an unmanaged copy, which stays usable after the Realm is closed
            // on the next line.
            ThreatRecord app = obj != null ? realm.copyFromRealm(obj) : null;
            realm.close();
            if (app != null) {
                final String packageName = app.getPackageName();
                session.ssidFilter.onUploadComplete(app.getFileSha256());
                KLog.d("a", String.format(Locale.ROOT, "Upload completed for %s. Start Async", packageName));
                // A finished upload queues a fresh scan request with a new session id.
                requestScan();
            }
        }
    }

    @Override
    public final void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // A total of 0 or less gives 0 instead of dividing by it; for example 512 of 2048 bytes
        // gives 25.0.
        final float percent = bytesTotal > 0 ? (float) bytesCurrent / bytesTotal * 100f : 0f;
        KLog.d("a", "Upload progress for id %d is %s bytes out of %s bytes (%f)", id, String.valueOf(bytesCurrent), String.valueOf(bytesTotal), percent);
    }

    @Override
    public final void onError(int id, Exception error) {
        KLog.e("a", "Upload error for id %d, %s", id, error.toString());
    }

    public final void sendDefinition (MalwareDefinition definition) {
        final Message msg = this.obtainMessage();
        // This what value sends the message to the definition branch of handleMessage rather than
        // to a scan.
        msg.what = DEFINITIONS;
        final Bundle b = new Bundle();
        b.putParcelable("m_key", definition);
        msg.setData(b);
        this.sendMessage(msg);
    }
}
