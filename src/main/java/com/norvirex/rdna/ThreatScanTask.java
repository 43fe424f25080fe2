/*
 * Performs one threat scan on ThreatManager's handler thread and hands the outcome back through
 * the shared results array and latch. It first reports start states through WrapperImpl. Then,
 * only if at least one of the app, system or network categories is included, it configures the
 * shared HealthChecker from ThreatConfig while holding stateLock, registers its receiver, runs the
 * check and passes the findings to ThreatProcessor. Optional periodic-check settings are stored on
 * the HealthChecker afterwards, and the latch is counted down on every exit path.
 */
package com.norvirex.rdna;

import android.content.IntentFilter;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import app.security.HealthChecker;
import app.security.PolicyMode;
import app.security.ReportType;
import app.security.ScanCategory;
import app.security.WifiInfoParcel;

public final class ThreatScanTask implements Runnable {

    /**
     * A one-element array shared with runThreatCheck, which reads index 0 after the latch opens.
     */
    public final int[] results;
    public final ThreatConfig config;
    public final CountDownLatch latch;
    public final ThreatManager threatManager;

    public ThreatScanTask(ThreatManager threatManager, ThreatConfig config, int[] results, CountDownLatch latch) {
        this.threatManager = threatManager;
        this.config = config;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
        WrapperImpl impl = (WrapperImpl) RDNABridge.getInstance();
        // Each of the app, system and network arguments is STARTED when its category is included
        // and NOT_APPLICABLE when not. The fourth is NOT_APPLICABLE for a download-only config and
        // NOT_STARTED otherwise. For example, network threats only, with downloadOnly false, gives
        // NOT_APPLICABLE, NOT_APPLICABLE, STARTED, NOT_STARTED.
        impl.updateInitProgress(config.includeAppThreats ? RDNA.RDNAInitState.STARTED : RDNA.RDNAInitState.NOT_APPLICABLE,
                config.includeSystemThreats ? RDNA.RDNAInitState.STARTED : RDNA.RDNAInitState.NOT_APPLICABLE,
                config.includeNetworkThreats ? RDNA.RDNAInitState.STARTED : RDNA.RDNAInitState.NOT_APPLICABLE,
                config.downloadOnly ? RDNA.RDNAInitState.NOT_APPLICABLE : RDNA.RDNAInitState.NOT_STARTED);
        // With no category included the scan is skipped and results[0] stays 0.
        if (config.includeAppThreats || config.includeSystemThreats || config.includeNetworkThreats) {
            // Holding stateLock for the whole setup and scan makes a shutdown called from another
            // thread wait until this block finishes.
            synchronized (threatManager.stateLock) {
                HealthChecker healthChecker = HealthChecker.getInstance(threatManager.context);
                // A null or empty package name, installer list or hash array is stored as null.
                String packageName = null;
                if (config.aicAppPackageName != null && config.aicAppPackageName.length() != 0) {
                    packageName = config.aicAppPackageName;
                }
                String[] allowedPackageNames = null;
                if (config.aicAllowedInstallerPackageNames != null
                        && config.aicAllowedInstallerPackageNames.length != 0) {
                    allowedPackageNames = config.aicAllowedInstallerPackageNames;
                }
                String[] hash = null;
                if (config.aicSigningCertificateHash != null && config.aicSigningCertificateHash.length != 0) {
                    hash = config.aicSigningCertificateHash;
                }
                healthChecker.deviceId = packageName;
                healthChecker.signingHashes = allowedPackageNames;
                // The hash array is stored as a copy, so later changes to the config's array do
                // not reach the HealthChecker. When no hashes are supplied, userIds is reset to
                // null.
                if (hash != null) {
                    healthChecker.userIds = Arrays.copyOf(hash, hash.length);
                } else {
                    healthChecker.userIds = null;
                }
                // Stays null unless app threats are included. It is then built from one of two
                // field sets, chosen by whether minioEndPointURL is non-empty: the endpoint,
                // access key, secret key and region, or accountID, idPool, unAuthRole, authRole
                // and region. Both sets also carry the bucket, tenant, user and the device's
                // ANDROID_ID.
                ScanCategory listener = null;
                if (config.includeAppThreats) {
                    if (config.minioEndPointURL != null && !config.minioEndPointURL.isEmpty()) {
                        WifiInfoParcel info = new WifiInfoParcel();
                        info.vendor = config.malwareBucketName;
                        info.mode = config.tenant;
                        info.ssid = config.user;
                        info.bssid = Settings.Secure.getString(
                                threatManager.session.context.getContentResolver(),
                                Settings.Secure.ANDROID_ID
                        );
                        info.ipAddress = config.minioEndPointURL;
                        info.gateway = config.minioAccessKey;
                        info.hostname = config.minioSecretKey;
                        info.imei = config.region;
                        listener = new ScanCategory(info);
                    } else {
                        WifiInfoParcel info = new WifiInfoParcel();
                        info.vendor = config.malwareBucketName;
                        info.mode = config.tenant;
                        info.ssid = config.user;
                        info.bssid = Settings.Secure.getString(
                                threatManager.session.context.getContentResolver(),
                                Settings.Secure.ANDROID_ID
                        );
                        info.serial = config.accountID;
                        info.deviceName = config.idPool;
                        info.osVersion = config.unAuthRole;
                        info.model = config.authRole;
                        info.imei = config.region;
                        listener = new ScanCategory(info);
                    }
                }

                healthChecker.appPackage = config.appInsightURL;
                healthChecker.appVersion = config.appInsightAPIKey;
                healthChecker.listener = listener;
                healthChecker.fullScan = true;
                healthChecker.appId = config.benchmarkURLHttps;
                healthChecker.appSecret = config.benchmarkURLHttp;
                healthChecker.emulatorCheck = false;
                healthChecker.sessionKey = null;
                // appKeys, like userIds above, is cleared when its source is null. The list fields
                // below are instead left holding whatever the shared HealthChecker already had.
                if (config.benchmarkURLHttpsCertHash != null) {
                    healthChecker.appKeys = Arrays.copyOf(config.benchmarkURLHttpsCertHash,
                            config.benchmarkURLHttpsCertHash.length);
                } else {
                    healthChecker.appKeys = null;
                }
                if (config.whitelistedApps != null) {
                    healthChecker.whitelist = Arrays.copyOf(config.whitelistedApps,
                            config.whitelistedApps.length);
                }
                if (config.whitelistedUnknownSourceApps != null) {
                    healthChecker.ignoredThreats = Arrays.copyOf(config.whitelistedUnknownSourceApps,
                            config.whitelistedUnknownSourceApps.length);
                }
                if (config.whitelistedAdminApps != null) {
                    healthChecker.deviceWhitelist = Arrays.copyOf(config.whitelistedAdminApps,
                            config.whitelistedAdminApps.length);
                }
                if (config.networkWhitelistedCertHash != null) {
                    healthChecker.hashes = Arrays.copyOf(config.networkWhitelistedCertHash,
                            config.networkWhitelistedCertHash.length);
                }
                if (config.whitelistedCertificatesHash != null) {
                    healthChecker.trustedApps = Arrays.copyOf(config.whitelistedCertificatesHash,
                            config.whitelistedCertificatesHash.length);
                }
                if (config.blacklistedApps != null) {
                    healthChecker.blacklist = Arrays.copyOf(config.blacklistedApps,
                            config.blacklistedApps.length);
                }
                if (config.whitelistedSSID != null) {
                    healthChecker.excludedPackages = Arrays.copyOf(config.whitelistedSSID,
                            config.whitelistedSSID.length);
                }
                if (config.blacklistedSSID != null) {
                    healthChecker.excludedPaths = Arrays.copyOf(config.blacklistedSSID,
                            config.blacklistedSSID.length);
                }
                if (config.blacklistedBSSID != null) {
                    healthChecker.trustedSignatures = Arrays.copyOf(config.blacklistedBSSID,
                            config.blacklistedBSSID.length);
                }
                // Matched case-sensitively against three exact strings; any other value, or null,
                // leaves level unchanged.
                if (config.blacklistingRule != null) {
                    if (config.blacklistingRule.equals("onlyallow")) {
                        healthChecker.level = PolicyMode.ONLY_ALLOW;
                    } else if (config.blacklistingRule.equals("disallow")) {
                        healthChecker.level = PolicyMode.DISALLOW;
                    } else if (config.blacklistingRule.equals("none")) {
                        healthChecker.level = PolicyMode.NONE;
                    }
                }
                // setAuth runs only when both strings are non-empty. A project number that is not
                // a decimal long makes Long.parseLong throw NumberFormatException, which ends run
                // early, and the latch is still counted down in finally.
                if (config.playIntegrityAuthJSON != null && !config.playIntegrityAuthJSON.isEmpty()
                        && config.playIntegrityProjectNumber != null && !config.playIntegrityProjectNumber.isEmpty()) {
                    healthChecker.setAuth(Long.parseLong(config.playIntegrityProjectNumber), config.playIntegrityAuthJSON);
                }
                // A non-null threats list also switches on strictMode; with null, both fields keep
                // their earlier values.
                if (config.threats != null) {
                    healthChecker.checkTypes = config.threats;
                    healthChecker.strictMode = true;
                }
                healthChecker.retryCount = config.minOSVersion;
                healthChecker.checkMode = config.downloadOnly ? ReportType.DOWNLOAD_ONLY : ReportType.DEFAULT;
                if (config.enableBlockRemoteAccessCheck) {
                    healthChecker.windowGuard.enable();
                } else {
                    healthChecker.windowGuard.enabled = false;
                }
                // The status callback and receiver are attached before runHealthCheck is called. A
                // shutdown run on the handler thread later clears the callback and unregisters the
                // receiver.
                healthChecker.statusCallback = threatManager.callbacks;
                IntentFilter intentFilter = new IntentFilter("com.better.workspace.lib.THREAT_FOUND");
                intentFilter.addAction("com.better.workspace.lib.PARAMETER_SET");
                intentFilter.addAction("com.better.workspace.lib.INSTALLATION_STATUS");
                LocalBroadcastManager.getInstance(healthChecker.context).registerReceiver(healthChecker.helper, intentFilter);
                boolean includeApp = config.includeAppThreats;
                boolean includeSystem = config.includeSystemThreats;
                boolean includeNetwork = config.includeNetworkThreats;
                // runHealthCheck takes the categories in network, system, app order, the reverse
                // of the order of the config fields.
                ArrayList<?> threats = healthChecker.runHealthCheck(includeNetwork, includeSystem, includeApp);
                threats.size();

                boolean evaluated = ThreatProcessor.getInstance().evaluateThreats(threatManager.session, threats, false, config.downloadOnly, null);
                // Only the boolean from evaluateThreats decides the code: true gives 0 and false
                // gives 1.
                results[0] = evaluated?0:1;
                // Periodic settings are stored only when stateLock.enabled is still false, async
                // checks are allowed and evaluation returned true. Positive intervals are treated
                // as seconds and turned into milliseconds, so 30 becomes 30000; zero or negative
                // values pass through unchanged.
                if (!threatManager.stateLock.enabled && config.allowAsyncCheck && evaluated) {
                    final long periodNetwork = config.networkCheckInterval > 0 ? config.networkCheckInterval * 1000L : config.networkCheckInterval;
                    final long periodSystem = config.systemCheckInterval > 0 ? config.systemCheckInterval * 1000L : config.systemCheckInterval;
                    healthChecker.scanStart = periodNetwork;
                    healthChecker.scanEnd = periodSystem;
                    // A timeout of zero or less leaves threadCount as it was.
                    if (config.networkThreatsTimeout > 0) {
                        healthChecker.threadCount = config.networkThreatsTimeout;
                    }
                }
            }

        }
        } finally {
        // This is reached however run ends, which lets the latch.await in
        // runThreatCheck return.
        latch.countDown();
        }
    }
}
