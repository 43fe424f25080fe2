/*
 * Handler that owns a SecurityScanner and dispatches on each message: code 1001 runs a Play
 * Integrity check, anything else runs the app checks. App check results replace threatList under
 * threatLock, and when listener2 is set each ThreatReport becomes a RealmThreatRecord, with the
 * batch posted to the monitor's main handler as a DeviceSyncTask. cancelScan sets a flag on the
 * same engine from any thread.
 */
package app.security;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.calveria.log.KLog;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class ThreatScanHandler extends PackageChangeHandler implements ScanListener {

    public static final int DEFAULT_FLAGS = 0;

    public Marker listener2;
    public final SecurityScanner engine;

    public final ArrayList threatList = new ArrayList();
    /**
     * Guards clearing and refilling threatList so the two steps happen together.
     */
    public final ReentrantLock threatLock = new ReentrantLock();

    public ThreatScanHandler(Context context, Looper looper, String deviceId, String appId, String[] knownHashes,
                      String[] signatureList, Marker listener2,
                      String[] magiskPaths, String[] allowedPackages,
                      String[] trustedSigners, ThreatType[] allowedChecks, boolean checkInstalledApps) {
        super(looper, context);
        this.listener2 = listener2;

        engine = new SecurityScanner(context, allowedChecks, checkInstalledApps, deviceId, appId, knownHashes, signatureList);
        // magiskPaths is what goes to setAdminAllowList; trustedSigners and allowedPackages go to
        // the setters of matching meaning.
        engine.setAdminAllowList(magiskPaths);
        engine.setCertificates(trustedSigners);
        engine.setAllowedPackages(allowedPackages);
        if (!MonoLibraryCheck.hasMonoLibraries(context)) {
            MtdConfigPrefs.getIsolatedProcessSkip(context);
        }
        // register(this) runs last, once the engine and its lists are set.
        register(this);
    }

    public final void cancelScan() {
        synchronized (engine) {
            // Written while holding the engine's monitor, so code that synchronizes on engine sees
            // it.
            engine.stateNotInitialized = true;
        }
    }

    // Message 1001 runs the integrity check; any other message runs the app checks and hands the results on
    @Override
    public final void handleMessage(Message msg) {

        if (msg.what == 1001) {
            final Context context = engine.context;
            final String clientId = engine.deviceId;
            context.getSharedPreferences("mtd_device_", Context.MODE_PRIVATE).getString("uuid", null);
            PlayIntegrityVerifier verifier = new PlayIntegrityVerifier(context, clientId);
            IntegrityScanTask task = new IntegrityScanTask(engine.context, engine.lastBootTime, verifier);
            // The task runs only with a non-null deviceId; the verifier and task are built either
            // way.
            if (engine.deviceId != null) {
                try {
                    task.execute();
                } catch (ScanException | ExecutionException | InterruptedException | TimeoutException e) {
                    KLog.e(e);
                }
            }
            return;
        }

        // runChecks runs before the lock is taken; only the swap of list contents is locked.
        final ArrayList list = engine.runChecks();
        threatLock.lock();
        threatList.clear();
        threatList.addAll(list);
        threatLock.unlock();

        // Reading listener2 once keeps the null check and the cast on the same reference.
        Marker listener = listener2;
        if (listener != null) {
            ArrayList results = new ArrayList(threatList);
            // Any Marker other than a ThreatMonitor here throws ClassCastException.
            ThreatMonitor monitor = (ThreatMonitor) listener;
            synchronized (monitor) {
                ArrayList records = new ArrayList();
                for (int i = 0; i < results.size(); i++) {
                    ThreatReport result = (ThreatReport) results.get(i);
                    RealmThreatRecord record = new RealmThreatRecord();
                    // The threat type and severity must be non-null, or toString throws.
                    record.name = result.option.toString();
                    record.label = result.source.toString();
                    record.hash = result.message;
                    ArrayList signatures = result.reportPackages;
                    // A null package list leaves record.packages untouched.
                    if (signatures != null) {
                        record.packages.clear();
                        for (int j = 0; j < signatures.size(); j++) {
                            record.packages.add(new CachedNetwork((AppInfo) signatures.get(j)));
                        }
                    }
                    AbstractCollection codes = result.flags;
                    if (codes != null) {
                        // Example: flags holding 3 and 7 give codeArray [3, 7] in the collection's
                        // iteration order, and sessions is replaced by [3, 7].
                        Integer[] codeArray = new Integer[codes.size()];
                        Iterator iterator = result.flags.iterator();
                        int j = 0;
                        while (iterator.hasNext()) {
                            codeArray[j] = (Integer) iterator.next();
                            j++;
                        }
                        record.sessions.clear();
                        record.sessions.addAll(Arrays.asList(codeArray));
                    }
                    // records stays index-aligned with results, one record per report.
                    records.add(record);
                }
                // results is a copy of threatList, taken on this thread; saving runs on the
                // monitor's handler thread.
                monitor.mainHandler.post(new DeviceSyncTask(monitor, records, results));
            }
        }
    }
}
