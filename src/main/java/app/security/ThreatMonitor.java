/*
 * Runs on-device threat monitoring on background HandlerThreads: one each for app scans, network
 * state and the timer, plus a threat scan thread created on the first configuration. TimerHandler
 * links the handlers, holding the app scan handler from the start and getting the network engine
 * and threat scan handler once applyConfig creates them. applyConfig pushes settings into every
 * handler, uses -1 in firstSeen and installTime to turn broadcast receivers off, and wakes the
 * timer. destroy clears queues and receivers, quits the threads and closes the Realm opened by the
 * constructor. Reports go back to the main handler through postUpdate.
 */
package app.security;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridge.SDKLifecycleObserver;
import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the handlers and threads that monitor threats on the device,
 * applies the monitoring configuration to them and releases them again.
 */
public final class ThreatMonitor
        implements ScanMarker, Marker, ThreatListener {

    /**
     * Observes the application process lifecycle
     */
    public SDKLifecycleObserver lifecycleObserver;

    /**
     * Flag indicating whether or not {@link #lifecycleObserver}
     * has been added to the process lifecycle
     */
    public boolean observerRegistered = false;

    /**
     * Handles changes in installed applications
     */
    public final AppScanHandler appScanHandler;

    /**
     * Watches Wi-Fi and connectivity changes
     */
    public NetworkEngine networkEngine;

    /**
     * Monitors threats caused by installed applications
     */
    public ThreatScanHandler threatScanHandler;

    /**
     * Schedules work for the other handlers
     */
    public final TimerHandler timerHandler;

    /**
     * Looper thread for appScanHandler, started in the constructor and quit in destroy.
     */
    public final HandlerThread appScanThread;

    public final HandlerThread networkThread;

    /**
     * Not final, because it is created and started only the first time applyConfig finds no
     * threatScanHandler.
     */
    public HandlerThread threatScanThread;

    public final HandlerThread timerThread;

    /**
     * Opened in the constructor and closed as the last step of destroy.
     */
    public final Realm realm;

    public final Context context;

    public final Reportable callback;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper and throws if that
     * thread has none, so the monitor must be built on a Looper thread; postUpdate runs its tasks
     * there.
     */
    public final Handler mainHandler;

    /**
     * Initializes all the handler objects for detection
     * of threats on the device.
     *
     * @param context  Application context
     * @param settings Threat monitor configuration
     * @param callback Listener for threat alerts
     */
    public ThreatMonitor(Context context, ScanReport settings, Reportable callback) {
        this.context = context;
        this.callback = callback;
        realm = EngineModule.openRealm(context, false);
        mainHandler = new Handler();
        appScanThread = new HandlerThread("a", Process.THREAD_PRIORITY_BACKGROUND);
        // Each thread is started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        appScanThread.start();
        networkThread = new HandlerThread("e", Process.THREAD_PRIORITY_BACKGROUND);
        networkThread.start();
        timerThread = new HandlerThread("d", Process.THREAD_PRIORITY_BACKGROUND);
        timerThread.start();
        appScanHandler = new AppScanHandler(context, appScanThread.getLooper(), this);
        // Only the app scan handler is known at this point; the network engine and threat scan
        // handler are attached to the timer later, in applyConfig.
        timerHandler = new TimerHandler(timerThread.getLooper(), appScanHandler);
        // FocusScanTask reaches the timer, and through it the app scan handler, via this observer.
        this.lifecycleObserver = new SDKLifecycleObserver(timerHandler);
        // Runs last, so the network engine and threat scan handler exist once the constructor
        // returns.
        applyConfig(settings);
    }

    /**
     * Updates threat configuration and the threat
     * monitoring listeners.
     *
     * @param settings Threat monitor configuration
     */
    public final void applyConfig(ScanReport settings) {
        // Read up front but acted on only at the end, after every handler holds the new settings.
        boolean appScanRequested = settings.isSystem;

        // Filter list handed to the network engine below
        ArrayList appFilters = PackageFilter.parseEntries(settings.vendor);

        // Create the network engine on first use
        if (networkEngine == null) {
            // Created once; later calls reuse it, so the threats and isClean values passed here
            // are never refreshed.
            networkEngine =
                    new NetworkEngine(context, networkThread.getLooper(), this, settings.getThreats(), settings.isClean);
            timerHandler.admin = networkEngine;
        }

        // Update or create the threat scan handler
        if (threatScanHandler != null) {
            // An existing handler keeps the values given only to its constructor (names, signers,
            // urls, threats, isClean); only the engine fields set below are refreshed.
            threatScanHandler.engine.allowUnknownInstaller = settings.isFlagged;

            // Get list values
            String[] specialList = settings.getReceivers();
            String[] blackList = settings.getActivities();
            String[] whiteList = settings.getProviders();

            // Update the allow and disallow lists
            threatScanHandler.engine.setAdminAllowList(specialList);
            threatScanHandler.engine.setAllowedPackages(whiteList);
            threatScanHandler.engine.setCertificates(blackList);
            threatScanHandler.engine.minApiLevel = settings.score;
            threatScanHandler.engine.deviceId = settings.sha256;
            threatScanHandler.engine.lastBootTime = settings.fileSize;
            threatScanHandler.engine.challenge = settings.checksum;
            threatScanHandler.engine.nonce = settings.origin;
            threatScanHandler.engine.accessibilityEnabled = settings.trusted;
        } else {
            // Start the thread
            threatScanThread = new HandlerThread("c",
                    Process.THREAD_PRIORITY_BACKGROUND);
            threatScanThread.start();

            // Create the threat scan handler
            threatScanHandler = new ThreatScanHandler(context,
                    threatScanThread.getLooper(), settings.appName, settings.packageName,
                    settings.signers, settings.urls,
                    this, settings.getReceivers(), settings.getActivities(),
                    settings.getProviders(), settings.getThreats(), settings.isClean);
            threatScanHandler.engine.minApiLevel = settings.score;
            threatScanHandler.engine.deviceId = settings.sha256;
            threatScanHandler.engine.lastBootTime = settings.fileSize;
            threatScanHandler.engine.challenge = settings.checksum;
            threatScanHandler.engine.nonce = settings.origin;
            threatScanHandler.engine.allowUnknownInstaller = settings.isFlagged;
            threatScanHandler.engine.accessibilityEnabled = settings.trusted;
            // The timer gets the threat scan handler only on creation; later calls update that
            // same instance.
            timerHandler.callback = threatScanHandler;
        }

        appScanHandler.configure(settings.severity,
                settings.versionName, settings.sourceDir,
                settings.source, settings.urls,
                settings.verified, settings.getLibraries(),
                settings.getPermissions(), settings.threshold,
                settings.enabled, settings.getThreats(), settings.isClean);

        networkEngine.applyIdentity(settings.developer,
                settings.category, settings.getVersions(),
                settings.isMalicious, settings.reason);
        // Clearing before adding replaces the previous contents, so repeated calls don't pile up
        // entries; vendorList below works the same way.
        networkEngine.children.clear();
        networkEngine.children.addAll(settings.children);
        networkEngine.setServices(settings.getServices());
        networkEngine.setCertificates(settings.getCertificates());
        networkEngine.setHashes(settings.getHashes());
        networkEngine.policy = settings.keyStore;
        networkEngine.setTags(settings.getTags());
        networkEngine.debuggable = settings.isDebuggable;
        networkEngine.platform = settings.isPlatform;
        networkEngine.vendorList.clear();
        networkEngine.vendorList.addAll(appFilters);

        long installTime = settings.installTime;
        long firstSeen = settings.firstSeen;
        long lastSeen = settings.lastSeen;
        // Set before the timer message is sent, so the timer sees the new values when it handles
        // it.
        timerHandler.firstSeen = firstSeen;
        timerHandler.lastSeen = lastSeen;
        timerHandler.installTime = installTime;

        // Register or unregister network state broadcasts
        if (firstSeen != -1L) {
            NetworkEngine network = timerHandler.admin;
            // An already registered receiver is unregistered first, so a new NetworkChangeReceiver
            // never runs alongside the old one.
            if (network.listening) {
                network.context.unregisterReceiver(network.stateReceiver);
            }
            network.listening = true;
            KLog.d("registering network state listeners");
            // One receiver listens for both Wi-Fi state and connectivity changes.
            IntentFilter stateFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
            IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkChangeReceiver receiver = network.stateReceiver = new NetworkChangeReceiver(network);
            network.context.registerReceiver(receiver, stateFilter);
            network.context.registerReceiver(network.stateReceiver, connectivityFilter);

            // Report the Wi-Fi network that is already connected
            if (network.listener != null && NetworkInfoReader.isOnWifi(network.context)) {
                WifiManager wifiManager =
                        (WifiManager) network.context.getApplicationContext().getSystemService("wifi");
                WifiInfo connectionInfo;
                // No report is made when the Wi-Fi manager, the connection info or its SSID is
                // missing.
                if (wifiManager == null || (connectionInfo = wifiManager.getConnectionInfo()) == null
                        || connectionInfo.getSSID() == null) {
                    connectionInfo = null;
                }
                if (connectionInfo != null) {
                    String rawSsid = connectionInfo.getSSID();
                    String ssid = "";
                    if (rawSsid != null) {
                        // Android returns a UTF-8 SSID wrapped in double quotes; every quote is
                        // stripped, so "\"Office\"" becomes Office.
                        ssid = rawSsid.replace("\"", "");
                    }
                    // The result of checkBssid is passed as the open flag to both alerts, so each
                    // connected network yields two broadcasts.
                    boolean open = NetworkInfoReader.checkBssid(network.context, connectionInfo.getBSSID());
                    ((ThreatMonitor) network.listener).sendWifiThreat(ssid, connectionInfo.getBSSID(), open);
                    ((ThreatMonitor) network.listener).sendThreatAlert(ssid, connectionInfo.getBSSID(), open);
                }
            }
        } else {
            NetworkEngine network = timerHandler.admin;
            KLog.d("unregistering network state listeners");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so listening guards the call.
            if (network.listening) {
                network.context.unregisterReceiver(network.stateReceiver);
            }
            network.listening = false;
        }

        // Register or unregister application change broadcasts
        if (installTime != -1L) {
            AppScanHandler scanHandler = timerHandler.appScanHandler;
            // pendingFlag records the registration, so the off branch and destroy unregister only
            // what was registered.
            scanHandler.pendingFlag = true;
            scanHandler.context.registerReceiver(scanHandler.packageReceiver, scanHandler.packageFilter);
            // The local registration is removed before being added again, so the receiver is not
            // registered twice with LocalBroadcastManager.
            LocalBroadcastManager.getInstance(scanHandler.context).unregisterReceiver(scanHandler.packageReceiver);
            LocalBroadcastManager.getInstance(scanHandler.context)
                    .registerReceiver(scanHandler.packageReceiver, scanHandler.checkFilter);
        } else {
            AppScanHandler scanHandler = timerHandler.appScanHandler;
            if (scanHandler.pendingFlag) {
                scanHandler.context.unregisterReceiver(scanHandler.packageReceiver);
                LocalBroadcastManager.getInstance(scanHandler.context).unregisterReceiver(scanHandler.packageReceiver);
            }
            scanHandler.pendingFlag = false;
        }

        timerHandler.sendEmptyMessage(1);

        // Adds the observer only once across repeated calls; destroy clears the flag.
        if (!observerRegistered) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
            observerRegistered = true;
        }

        // Announced locally after the new settings are in place in every handler.
        Intent paramIntent = new Intent("com.better.workspace.lib.PARAMETER_SET");
        LocalBroadcastManager.getInstance(context).sendBroadcast(paramIntent);

        // Request a scan immediately if an app scan is requested
        if (appScanRequested) {
            // Each handler is woken with an empty message, and a missing handler is skipped.
            AppScanHandler scanHandler = timerHandler.appScanHandler;
            if (scanHandler != null) {
                scanHandler.requestScan();
            }
            Handler networkHandler = timerHandler.admin;
            if (networkHandler != null) {
                networkHandler.sendMessage(networkHandler.obtainMessage());
            }
            Handler threatHandler = timerHandler.callback;
            if (threatHandler != null) {
                threatHandler.sendMessage(threatHandler.obtainMessage());
            }
        }
    }

    /**
     * Sends a local THREAT_FOUND broadcast marked as a system alert, carrying the network's name,
     * BSSID and open flag.
     */
    public final void sendWifiThreat(String wifiName, String wifiBssid, boolean wifiOpen) {
        Intent intent = new Intent("com.better.workspace.lib.THREAT_FOUND");
        intent.putExtra("system_alert", true);
        intent.putExtra("wifi_ssid", wifiName);
        intent.putExtra("wifi_bssid", wifiBssid);
        intent.putExtra("wifi_open", wifiOpen);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same broadcast as sendWifiThreat plus the system_alert_1 extra, so receivers can tell the
     * two apart.
     */
    public final void sendThreatAlert(String wifiName, String wifiBssid, boolean wifiOpen) {

        Intent newIntent = new Intent("com.better.workspace.lib.THREAT_FOUND");
        newIntent.putExtra("system_alert", true);
        newIntent.putExtra("system_alert_1", true);
        newIntent.putExtra("wifi_ssid", wifiName);
        newIntent.putExtra("wifi_bssid", wifiBssid);
        newIntent.putExtra("wifi_open", wifiOpen);
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }

    /**
     * Stops all handlers, unregisters their receivers,
     * quits the worker threads and closes the realm.
     */
    public final void destroy() {
        // Order matters: the observer goes first so focus changes stop asking for scans, then each
        // handler's queue and receivers are cleared, then the threads quit and the Realm closes.
        KLog.d("Destroying roman empire....");
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
        observerRegistered = false;
        lifecycleObserver = null;

        TimerHandler timer = this.timerHandler;
        // These flags are set before the queues are cleared, so the timer is already marked as
        // stopped.
        timer.destroyed = true;
        timer.scanPending = false;
        timer.networkCheckPending = false;

        Handler appHandler = timer.appScanHandler;
        if (appHandler != null) {
            appHandler.removeCallbacksAndMessages(null);
            AppScanHandler scanHandler = timer.appScanHandler;
            if (scanHandler.pendingFlag) {
                scanHandler.context.unregisterReceiver(scanHandler.packageReceiver);
                LocalBroadcastManager.getInstance(scanHandler.context).unregisterReceiver(scanHandler.packageReceiver);
            }
            scanHandler.pendingFlag = false;
        }

        Handler networkHandler = timer.admin;
        if (networkHandler != null) {
            networkHandler.removeCallbacksAndMessages(null);
            NetworkEngine network = timer.admin;
            KLog.d("unregistering network state listeners");
            if (network.listening) {
                network.context.unregisterReceiver(network.stateReceiver);
            }
            network.listening = false;
        }

        Handler threatHandler = timer.callback;
        if (threatHandler != null) {
            threatHandler.removeCallbacksAndMessages(null);
            ThreatScanHandler scanHandler = timer.callback;
            // Both listener references are cleared, and the receiver is unregistered only if
            // registered is set.
            scanHandler.listener = null;
            if (scanHandler.registered) {
                scanHandler.context.unregisterReceiver(scanHandler.receiver);
            }
            scanHandler.registered = false;
            scanHandler.listener2 = null;
        }

        // The timer's own queue is cleared after the other handlers have been stopped.
        timer.removeCallbacksAndMessages(null);

        if (appScanThread != null) {
            // HandlerThread.quit drops any messages still queued, so pending work is discarded,
            // not run.
            appScanThread.quit();
        }

        if (networkThread != null) {
            networkThread.quit();
        }

        if (threatScanThread != null) {
            threatScanThread.quit();
        }

        if (timerThread != null) {
            timerThread.quit();
        }

        // The Realm opened in the constructor is closed last, after the worker threads have been
        // told to quit.
        realm.close();
    }

    /**
     * Posts a {@link ThreatReportTask} on the main handler
     *
     * @param flag     Threat flags
     * @param params   Items to report
     * @param category Threat category
     */
    public final void postUpdate(long flag, List params, ThreatCategory category) {
        // The task is posted under the instance lock and runs later on the mainHandler's thread.
        synchronized (this) {
            mainHandler.post(new ThreatReportTask(this, flag, params, category));
        }
    }
}
