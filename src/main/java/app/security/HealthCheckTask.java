package app.security;

import android.content.Context;

/**
 * Starts the periodic threat monitoring after a passed health check, or hands the monitor the
 * checker's current settings when it runs already. Posted to the checker's main handler, whose
 * looper the monitor's handler binds to. A category that is not requested gets the interval -1,
 * which keeps its timer and receivers off.
 */
public final class HealthCheckTask implements Runnable {
    public final HealthChecker checker;
    public final boolean network;
    public final boolean system;
    public final boolean app;

    public HealthCheckTask(HealthChecker checker, boolean network, boolean system, boolean app) {
        this.checker = checker;
        this.network = network;
        this.system = system;
        this.app = app;
    }

    @Override
    public final void run() {
        HealthChecker hc = this.checker;
        String uuid = hc.context.getSharedPreferences("mtd_device_", Context.MODE_PRIVATE).getString("uuid", null);
        ScanConfig config = new ScanConfig();
        config.pollMs = network ? hc.scanStart : -1L;
        config.retryMs = system ? hc.scanEnd : -1L;
        config.timeoutMs = app ? 0L : -1L;
        config.startTime = hc.authTime;
        config.deviceId = uuid;
        config.appVersion = uuid;
        config.clientId = hc.deviceId;
        config.signerList = hc.signingHashes;
        config.ruleList = hc.userIds;
        config.rootPaths = hc.deviceWhitelist;
        config.suPaths = hc.trustedApps;
        config.allowedPackages = hc.ignoredThreats;
        config.retryCount = hc.retryCount;
        config.signingKey = hc.keyStoreManager.alias;
        config.userAgent = hc.keyStoreManager.challenge;
        config.retryEnabled = hc.checkEnabled;
        config.checks = hc.checkTypes;
        config.autoCheck = hc.emulatorCheck;
        config.keyStore = hc.checkMode;
        config.primaryUrl = hc.appPackage;
        config.apiKey = hc.appVersion;
        config.callback = hc.listener;
        config.magiskPaths = hc.blacklist;
        config.blockedPackages = hc.whitelist;
        config.threshold = hc.threshold;
        config.enabled = hc.fullScan;
        config.serverUrl = hc.appId;
        config.reportUrl = hc.appSecret;
        config.signatureList = hc.appKeys;
        config.userAgentList.addAll(hc.ignoredResults);
        config.ignoredPackages = hc.excludedPackages;
        config.dangerousProps = hc.excludedPaths;
        config.knownHashes = hc.hashes;
        config.trustedSigners = hc.trustedSignatures;
        config.severityLevel = hc.level;
        config.verbose = hc.verifyEnabled;
        config.logEnabled = hc.liteMode;

        ScanReport settings = new ScanReport(config);
        if (hc.scanner == null) {
            hc.scanner = new ThreatMonitor(hc.context, settings, hc.statusCallback);
        } else {
            hc.scanner.applyConfig(settings);
        }
    }
}
