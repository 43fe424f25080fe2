/*
 * Runs on-device security health checks in three categories (installed applications, network and
 * device state) and returns the combined threat reports. A singleton from getInstance holds
 * configuration fields that callers set beforehand. Each check copies those fields into its own
 * scanner, deduplicates the output, drops reports whose type is listed in checkTypes, and appends
 * the rest to a shared synchronized list. runHealthCheck hands the three checks to a
 * TimedTaskRunner and blocks the calling thread until its completion callback fires. The
 * constructor opens a Realm and prepares key attestation and window protection; release tears
 * these down and clears the singleton so the next getInstance builds a fresh one.
 */
package app.security;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.logging.LogFactory;
import com.calveria.log.KLog;
import com.tab.ui.JackN;
import com.norvirex.mtd.engine.EngineModule;
import com.norvirex.rdna.InitCompletionListener;

import io.realm.Realm;

import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class HealthChecker {
    public final Context context;
    public final Handler mainHandler;
    public final Realm realm;
    public final ArrayList pendingResults;
    public final ArrayList ignoredResults;
    public ThreatFoundReceiver helper;
    public ThreatMonitor scanner;
    public final SecureWindowGuard windowGuard;
    public final ArrayList nonces;
    public ScanCategory listener;

    /**
     * Copied into the network checker as its policy before each network scan.
     */
    public PolicyMode level = PolicyMode.NONE;
    /**
     * Types listed here are removed from results by removeExcluded, so this array excludes report
     * types rather than selecting them.
     */
    public ThreatType[] checkTypes;
    public String[] whitelist = null;
    public String[] deviceWhitelist = null;
    public String[] ignoredThreats = null;
    public String[] blacklist = null;
    public String[] trustedApps = null;
    public String[] userIds = null;
    public String[] excludedPackages;
    public String[] excludedPaths;
    public String[] trustedSignatures;
    public String authJson;
    public String appId;
    public String appSecret;
    public String[] appKeys;
    public final boolean verifyEnabled = true;
    public final boolean liteMode = true;
    public final float threshold = 0.3f;
    public boolean emulatorCheck = false;
    public String[] signingHashes;
    /**
     * Must also implement InitCompletionListener, because each check casts it to that type to
     * report STARTED and ENDED per category.
     */
    public Reportable statusCallback;
    /**
     * Passed to the device scanner as its minimum API level; the default of -1 is forwarded
     * unchanged.
     */
    public int retryCount = -1;
    public boolean fullScan = true;
    public String[] hashes;
    public String sessionKey;

    public boolean running = false;
    public long scanStart;
    public long scanEnd;
    public String appPackage;
    public String appVersion;
    public String deviceId;
    public boolean strictMode;
    public final boolean checkEnabled = true;

    public long authTime;
    public boolean debugMode = false;
    public ReportType checkMode = ReportType.DEFAULT;

    public KeyAttestation keyStoreManager;
    /**
     * Thread count handed to TimedTaskRunner, which receives three tasks per runHealthCheck call.
     */
    public int threadCount = 15;
    /**
     * Shared singleton set by getInstance and reset to null by release.
     */
    public static HealthChecker instance;

    public HealthChecker(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Setup order: preferences and the device UUID are prepared, then logging is initialised
        // so that later steps can log. After that the engine's old files are deleted before its
        // Realm is opened.
        MtdConfigPrefs.resetIsolatedProcessSkip(context);
        DeviceIdStore.ensureUuid(context);
        this.initLogging(this.debugMode);

        EngineModule.deleteOldFiles(context);
        this.realm = EngineModule.openRealm(context, true);
        this.pendingResults = new ArrayList<>();
        this.ignoredResults = new ArrayList<>();

        this.keyStoreManager = KeyAttestation.getInstance();
        this.windowGuard = new SecureWindowGuard(context);
        this.nonces = new ArrayList<>();
        // Runs last, once the nonces list exists to receive the values.
        this.generateNonces();
    }

    /**
     * Adds ten nonces on each call without clearing earlier ones. Each nonce is 16 random bytes
     * encoded with flag 2 (Base64.NO_WRAP), which gives a 24-character string ending in "==" with
     * no line break.
     */
    public final void generateNonces() {
        for (int i = 0; i < 10; i++) {
            Random random = new SecureRandom();
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            this.nonces.add(Base64.encodeToString(bytes, 2));
        }
    }

    /**
     * Runs only when scan is true and appends deduplicated network reports to results. The checker
     * is seeded with the current Wi-Fi open flag, SSID and BSSID, plus list and policy settings
     * taken from this object's fields.
     */
    private void checkNetworkHealth(boolean scan, List results) {

        if (scan) {
            if (this.statusCallback != null) {
                ((InitCompletionListener) this.statusCallback).onStateChanged(ThreatCategory.NETWORK, SessionState.STARTED);
            }

            long start = System.nanoTime();

            NetworkThreatChecker netChecker = new NetworkThreatChecker(this.context, this.checkTypes, this.emulatorCheck);
            NetworkThreatChecker netChecker2 = netChecker;

            Notice wifiNotice = NetworkInfoReader.readWifiState(this.context);
            netChecker2.openNetwork = wifiNotice.open;
            netChecker2.ssid = wifiNotice.ssid;
            netChecker2.bssid = wifiNotice.bssid;

            netChecker2.setBlacklistedSsids(this.excludedPaths);
            netChecker2.setBlacklistedBssids(this.trustedSignatures);
            netChecker2.policy = this.level;
            netChecker2.setTrustedSsids(this.excludedPackages);
            netChecker2.setExpectedCertHashes(this.hashes);

            netChecker2.setBenchmark(this.appId, this.appSecret, this.appKeys);

            // Replaces the checker's pending list with this object's ignoredResults, so results
            // held by an earlier checker do not carry over.
            if (this.ignoredResults != null) {
                netChecker2.pendingResults.clear();
                netChecker2.pendingResults.addAll(this.ignoredResults);
            }

            netChecker2.running = this.verifyEnabled;
            netChecker2.rogueScanEnabled = this.liteMode;

            // The checker's exclusion rules are likewise replaced with this object's
            // pendingResults.
            netChecker2.excludedRules.clear();
            netChecker2.excludedRules.addAll(this.pendingResults);

            // The HashSet drops duplicate reports, which depends on Report's equals and hashCode,
            // and it does not keep the collector's order.
            HashSet<Report> reportset = new HashSet<>(netChecker2.collectThreats());
            ArrayList<Report> reports = new ArrayList<>(reportset);
            this.removeExcluded(reports);

            long end = System.nanoTime();
            // Elapsed nanoseconds are divided by 1e9 to log seconds; for example 1,500,000,000 ns
            // is logged as 1.500000.
            KLog.d(String.format(Locale.ROOT, "Network Health Check Took %f", (float) (end - start) / 1_000_000_000f));

            if (this.statusCallback != null) {
                ((InitCompletionListener) this.statusCallback).onStateChanged(ThreatCategory.NETWORK, SessionState.ENDED);
            }
            results.addAll(reports);

        }
    }

    /**
     * Runs only when scan is true. It gathers harmful-app results, blacklist hits and stored
     * entries into one set, drops entries whose endpoint name appears in the request's allowed
     * list, and appends what is left after removeExcluded.
     */
    private void checkAppHealth(boolean scan, List results) {
        if (scan) {
            if (this.statusCallback != null) {
                ((InitCompletionListener) this.statusCallback).onStateChanged(ThreatCategory.APPLICATION, SessionState.STARTED);
            }
            long start = System.nanoTime();
            Context context = this.context;
            String appPath = this.appPackage;
            String packageName = this.appVersion;
            ThreatType[] types = this.checkTypes;
            boolean emulator = this.emulatorCheck;
            boolean fullScan = this.fullScan;
            // Download-only mode is derived from checkMode rather than held in a separate field.
            boolean downloadOnly = this.checkMode == ReportType.DOWNLOAD_ONLY;
            String[] blacklist = this.blacklist;
            String[] whitelist = this.whitelist;
            float threshold = this.threshold;

            ScanRequest request = new ScanRequest(context, appPath, packageName, null, types, emulator, fullScan,
                    downloadOnly, blacklist, whitelist, threshold);

            HashSet<AppThreatResult> results2 = new HashSet<>();
            RealmThreatScanner appScanner = new RealmThreatScanner(context, request.threshold,
                    types, emulator);
            appScanner.enabled = request.enabled;

            List<AppThreatResult> rawResults = new ArrayList<>();

            // The harmful-app scan runs only if the scanner allows the MALWARE type.
            if (appScanner.isTypeAllowed(ThreatType.MALWARE)) {
                // On the main looper the scan runs on a new thread that is joined at once, so the
                // work stays off the main thread while this method still waits for it. Elsewhere
                // it runs inline. If the join is interrupted, only the entries the worker has
                // already added are kept.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Thread thread = new Thread(new AppendListTask(appScanner, rawResults));
                    thread.start();

                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        KLog.e("InterruptedException when checking for harmful apps");
                    }
                } else {
                    rawResults.addAll(appScanner.checkHarmfulApps());
                }
            }

            // The scanner's Realm is closed once the harmful-app scan is done; the blacklist check
            // and stored-entry load below still run afterwards.
            appScanner.realm.close();
            results2.addAll(rawResults);
            results2.addAll(appScanner.checkBlackList(request.blockedSsids));
            results2.addAll(request.loadStoredEntries());
            List<AppThreatResult> finalResults = new ArrayList<>();

            // A null allowed list keeps every result. Otherwise each entry is trimmed before the
            // comparison, so an entry " abc " drops a result whose endpoint name is "abc".
            if (request.allowedSsids != null) {
                outer:
                for (AppThreatResult reportable : results2) {
                    AppThreatResult candidate = reportable;
                    String[] ssids = request.allowedSsids;
                    int length = ssids.length;

                    for (int i = 0; i < length; ++i) {
                        String ssid = ssids[i];
                        ssid = ssid.trim();
                        if (ssid.equals(candidate.endpoint.name)) {
                            continue outer;
                        }
                    }

                    finalResults.add(candidate);
                }
            } else {
                finalResults.addAll(results2);
            }

            ArrayList<AppThreatResult> appresults = new ArrayList<>(finalResults);

            // Collecting into a set deduplicates results once more after the allowed-list filter.
            Set<AppThreatResult> aset = new HashSet<>(appresults);
            aset.addAll(appresults);
            appresults = new ArrayList<>(aset);

            this.removeExcluded(appresults);
            long end = System.nanoTime();
            KLog.d(String.format(Locale.ROOT, "App Health Check (Lite) Took %f",
                    (float) (end - start) / 1_000_000_000f));
            if (this.statusCallback != null) {
                ((InitCompletionListener) this.statusCallback).onStateChanged(ThreatCategory.APPLICATION, SessionState.ENDED);
            }

            results.addAll(appresults);
        }
    }

    /**
     * Removes, in place, every element whose option equals any entry of checkTypes. It does
     * nothing when the list is empty or checkTypes is null. Each element is cast to Report, so any
     * element of another type throws ClassCastException.
     */
    public final void removeExcluded(ArrayList<?> results) {
        if (!results.isEmpty() && this.checkTypes != null) {
            Iterator<?> results_i = results.iterator();

            while (results_i.hasNext()) {
                Report report = (Report) results_i.next();

                for (ThreatType type : this.checkTypes) {
                    if (report.option == type) {
                        results_i.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shuts the instance down: it unregisters the broadcast receiver, destroys the monitor, closes
     * the Realm and clears credentials and lists. It then deletes the attestation key entry and
     * clears both singletons. The instance cannot be reused afterwards; getInstance must create a
     * new one.
     */
    public final void release() {
        this.running = false;
        this.statusCallback = null;
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.helper);
        if (this.scanner != null) {
            this.scanner.destroy();
        }

        this.realm.close();
        this.pendingResults.clear();
        this.whitelist = null;
        this.deviceWhitelist = null;
        this.trustedApps = null;
        this.userIds = null;
        this.appId = null;
        this.appSecret = null;
        this.appKeys = null;

        this.listener = null;
        if (this.keyStoreManager != null) {
            // A failed key deletion is only logged, and the attestation singleton is cleared
            // anyway.
            try {
                this.keyStoreManager.keyStore.deleteEntry(this.keyStoreManager.alias);
            } catch (KeyStoreException e) {
                KLog.e("unable to delete entry");
            }

            KeyAttestation.instance = null;
        }

        this.keyStoreManager = null;
        this.windowGuard.disable();
        instance = null;
    }

    /**
     * Checks the auth JSON before storing it. A null value is accepted as is, while a non-null
     * value must parse and contain "private_key", otherwise a RuntimeException is thrown. Because
     * both fields are assigned only after validation, a rejected value leaves the previous auth
     * and time in place.
     */
    public final void setAuth(long time, String value) {
        try {
            if (value != null) {
                JSONObject obj = new JSONObject(value);
                if (!obj.has("private_key")) {
                    throw new RuntimeException("private_key is missing from Auth JSON");
                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException("Unable to parse Auth field. Review Auth JSON");
        }
        this.authJson = value;
        this.authTime = time;
    }

    /**
     * Sets the debug flag used by KLog, turns AWS logging on at every level, and logs the OS
     * release, SDK level, device, model and product once.
     */
    public final void initLogging(boolean debugMode) {
        this.debugMode = debugMode;
        LogFactory.setLevel(LogFactory.Level.ALL);
        KLog.init(this.context, this.debugMode, false, false, true, "10MB", "a0");
        KLog.d(String.format("OS Level %s %s. Device %s %s. Model (and Product) %s", Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")", System.lineSeparator(),
                Build.DEVICE, System.lineSeparator(), Build.MODEL + " (" + Build.PRODUCT + ")"));
    }

    /**
     * Runs only when scan is true. The device UUID comes from the "mtd_device_" preferences and is
     * null if absent. The attestation key's alias and challenge are passed to the scanner, so
     * calling this after release throws NullPointerException because keyStoreManager is null.
     */
    private void checkDeviceHealth(boolean scan, List results) {
        if (scan) {
            if (this.statusCallback != null) {
                ((InitCompletionListener) this.statusCallback).onStateChanged(ThreatCategory.DEVICE, SessionState.STARTED);
            }
            long start = System.nanoTime();

            Context context = this.context;
            ThreatType[] threatTypes = this.checkTypes;
            String packageName = context.getSharedPreferences("mtd_device_", Context.MODE_PRIVATE).getString("uuid", null);
            String deviceId = this.deviceId;
            String[] signingHashes = this.signingHashes;
            String[] names = this.userIds;
            SecurityScanner sScanner = new SecurityScanner(context, threatTypes, this.emulatorCheck, packageName, deviceId, signingHashes, names);
            sScanner.minApiLevel = this.retryCount;

            String challenge = this.keyStoreManager.alias;
            String nonce = this.keyStoreManager.challenge;
            sScanner.challenge = challenge;
            sScanner.nonce = nonce;
            sScanner.accessibilityEnabled = this.checkEnabled;
            sScanner.setAdminAllowList(this.deviceWhitelist);
            sScanner.setCertificates(this.trustedApps);
            sScanner.setAllowedPackages(this.ignoredThreats);

            ArrayList deviceThreats = sScanner.runChecks();

            KLog.d("Device threats ..." + JoinUtils.join(deviceThreats, " : "));
            // Passing through a HashSet removes duplicate device threats before exclusion.
            ArrayList<Report> devresults = new ArrayList<>(new HashSet<>(deviceThreats));

            this.removeExcluded(devresults);
            long end = System.nanoTime();
            KLog.d(String.format(Locale.ROOT, "Device Health Check Took %f",
                    (float) (end - start) / 1_000_000_000f));

            if (this.statusCallback != null) {
                ((InitCompletionListener) this.statusCallback).onStateChanged(ThreatCategory.DEVICE, SessionState.ENDED);
            }
            results.addAll(devresults);

        }
    }

    /**
     * Runs the three category checks as tasks, each gated by its flag, and returns their combined
     * reports. The calling thread spins until the listener clears isWaiting, so the method returns
     * only after TimedTaskRunner signals completion. Results from all tasks go into one
     * synchronized list, because the tasks can add to it from different threads.
     */
    public final ArrayList runHealthCheck(boolean network, boolean device, boolean app) {
        long start = System.nanoTime();

        final AtomicBoolean isWaiting = new AtomicBoolean(true);
        final List results = Collections.synchronizedList(new ArrayList());

        ArrayList<Runnable> tasks = new ArrayList<>();
        tasks.add(() -> this.checkAppHealth(app, results));
        tasks.add(() -> this.checkNetworkHealth(network, results));
        tasks.add(() -> this.checkDeviceHealth(device, results));

        CompletionListener listener = () -> {
            long end = System.nanoTime();
            KLog.d(String.format(Locale.ROOT, "Health Check Took %f",
                    (float) (end - start) / 1_000_000_000f));
            isWaiting.set(false);
        };

        TimedTaskRunner taskRunner = new TimedTaskRunner(tasks, listener, threadCount);
        taskRunner.start();
        // Wait until the task runner reports completion
        while (isWaiting.get()) {
        }

        // The synchronized list is copied into a plain ArrayList before the final exclusion pass
        // and the return.
        final ArrayList<?> reports = new ArrayList(results);
        this.removeExcluded(reports);
        return reports;
    }

    /**
     * Creates the singleton on first use and attaches a ThreatFoundReceiver to it. With a null
     * context and no existing instance, it returns null. JackN.init runs every time the instance
     * is null, including when the context is null.
     */
    public static HealthChecker getInstance(Context context) {
        if (instance == null) {
            JackN.init();
            if (context != null) {
                instance = new HealthChecker(context);
                if (instance.helper == null) {
                    instance.helper = new ThreatFoundReceiver(instance);
                }
            }
        }
        return instance;
    }
}
