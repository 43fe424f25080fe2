/*
 * Mutable bag of scan settings: public fields with defaults, static getters that take the instance
 * to read, and array setters. Each getter just returns the named field, so a null argument throws
 * NullPointerException and an array or list comes back as the stored object itself, whose later
 * changes show in the config. Several getter and setter names point at fields with other names,
 * noted where they occur below; the field, not the method name, decides what is read or written.
 */
package app.security;

import java.util.ArrayList;
import java.util.Arrays;

public final class ScanConfig {
    public String primaryUrl;
    /**
     * Each of the three intervals starts at 60000 ms, one minute.
     */
    public long timeoutMs = 60000L;
    public long retryMs = 60000L;
    public long pollMs = 60000L;
    public String clientId;
    public String apiKey;
    public ScanCategory callback;
    /**
     * severityLevel starts at PolicyMode.NONE rather than null, so getSeverityLevel gives a
     * non-null value until it is set to null.
     */
    public PolicyMode severityLevel = PolicyMode.NONE;
    public String deviceId;
    public String signingKey;
    /**
     * skipNetwork, strictMode, enabled, logEnabled, verbose, retryEnabled and cacheEnabled all
     * start false; autoCheck is the only boolean that starts true.
     */
    public boolean skipNetwork = false;
    public boolean strictMode = false;
    public boolean enabled;
    public float threshold = 0.3F;
    public ThreatType[] checks;
    public boolean autoCheck = true;
    /**
     * retryCount starts at -1, so code reading it must handle a negative value.
     */
    public int retryCount = -1;
    public boolean logEnabled = false;
    public boolean verbose = false;
    public String userAgent;
    /**
     * userAgentList starts as an empty list, so getUserAgentList returns non-null until the field
     * is reassigned; userAgent is a separate string that starts null.
     */
    public ArrayList userAgentList = new ArrayList<String>();
    public boolean retryEnabled = false;
    public boolean cacheEnabled = false;
    public ReportType keyStore;
    public String tokenValue;
    public String keyStoreName;
    public String tokenKeyName;
    public String appVersion;
    public ScanConfig() {
    }

    public static PolicyMode getSeverityLevel(ScanConfig obj) {
        return obj.severityLevel;
    }

    /**
     * Reads primaryUrl; the serverUrl field is what getServerUrlAlt returns, so the two can
     * differ.
     */
    public static String getServerUrl(ScanConfig obj) {
        return obj.primaryUrl;
    }

    public static boolean isSkipNetwork(ScanConfig obj) {
        return obj.skipNetwork;
    }

    public static boolean isStrictMode(ScanConfig obj) {
        return obj.strictMode;
    }

    public static String getTokenKey(ScanConfig obj) {
        return obj.tokenKeyName;
    }

    public static ScanCategory getCallback(ScanConfig obj) {
        return obj.callback;
    }

    public static boolean isLogEnabled(ScanConfig obj) {
        return obj.logEnabled;
    }

    public static boolean isVerbose(ScanConfig obj) {
        return obj.verbose;
    }

    public static ArrayList getUserAgentList(ScanConfig obj) {
        return obj.userAgentList;
    }

    public static String getUserAgent(ScanConfig obj) {
        return obj.userAgent;
    }

    public static String getAppVersion(ScanConfig obj) {
        return obj.appVersion;
    }

    /**
     * Returns blockedPackages, which stays null until setBlockedPackages stores a copy.
     */
    public static String[] getBlockedPackages(ScanConfig obj) {
        return obj.blockedPackages;
    }

    public static boolean isAutoCheck(ScanConfig obj) {
        return obj.autoCheck;
    }

    public static long getTimeoutMs(ScanConfig obj) {
        return obj.timeoutMs;
    }

    public static boolean isRetryEnabled(ScanConfig obj) {
        return obj.retryEnabled;
    }

    public static ThreatType[] getChecks(ScanConfig obj) {
        return obj.checks;
    }

    public static boolean isCacheEnabled(ScanConfig obj) {
        return obj.cacheEnabled;
    }

    public static String getClientId(ScanConfig obj) {
        return obj.clientId;
    }

    /**
     * knownHashes is written by both setKnownHashes and setBlockedHashes, so whichever runs last
     * decides what this returns.
     */
    public static String[] getKnownHashes(ScanConfig obj) {
        return obj.knownHashes;
    }

    public static String[] getRootPaths(ScanConfig obj) {
        return obj.rootPaths;
    }

    public static String[] getSuPaths(ScanConfig obj) {
        return obj.suPaths;
    }

    public static String[] getMagiskPaths(ScanConfig obj) {
        return obj.magiskPaths;
    }

    public static String[] getDangerousProps(ScanConfig obj) {
        return obj.dangerousProps;
    }

    public static String[] getAllowedPackages(ScanConfig obj) {
        return obj.allowedPackages;
    }

    public static String[] getIgnoredPackages(ScanConfig obj) {
        return obj.ignoredPackages;
    }

    public static String[] getTrustedSigners(ScanConfig obj) {
        return obj.trustedSigners;
    }

    public static long getPollMs(ScanConfig obj) {
        return obj.pollMs;
    }

    public static long getRetryMs(ScanConfig obj) {
        return obj.retryMs;
    }

    public static String getTokenValue(ScanConfig obj) {
        return obj.tokenValue;
    }

    public static String getKeyStoreName(ScanConfig obj) {
        return obj.keyStoreName;
    }

    public static ReportType getKeyStore(ScanConfig obj) {
        return obj.keyStore;
    }

    public static String getDeviceId(ScanConfig obj) {
        return obj.deviceId;
    }

    public static long getStartTime(ScanConfig obj) {
        return obj.startTime;
    }

    public static String getApiKey(ScanConfig obj) {
        return obj.apiKey;
    }

    public static String getSigningKey(ScanConfig obj) {
        return obj.signingKey;
    }

    public static int getRetryCount(ScanConfig obj) {
        return obj.retryCount;
    }

    public static float getThreshold(ScanConfig obj) {
        return obj.threshold;
    }

    /**
     * Reads serverUrl, not primaryUrl; see getServerUrl.
     */
    public static String getServerUrlAlt(ScanConfig obj) {
        return obj.serverUrl;
    }

    public static String getReportUrl(ScanConfig obj) {
        return obj.reportUrl;
    }

    public static String[] getSignerList(ScanConfig obj) {
        return obj.signerList;
    }

    /**
     * hashList is a single String, unlike the array-valued lists beside it.
     */
    public static String getHashList(ScanConfig obj) {
        return obj.hashList;
    }

    public static boolean isEnabled(ScanConfig obj) {
        return obj.enabled;
    }

    /**
     * signatureList is filled by setKeyFilters.
     */
    public static String[] getSignatureList(ScanConfig obj) {
        return obj.signatureList;
    }

    public static String getVersion(ScanConfig obj) {
        return obj.version;
    }

    public static String[] getRuleList(ScanConfig obj) {
        return obj.ruleList;
    }

    public String serverUrl;
    public String reportUrl;
    public String version;
    public String[] signerList;
    public String[] knownHashes;
    public String[] trustedSigners;
    public String[] ignoredPackages;
    public String[] allowedPackages;
    public String[] rootPaths;
    public String[] suPaths;
    public String[] magiskPaths;
    public String[] dangerousProps;
    public String hashList;
    public String[] signatureList;
    public String[] ruleList;
    public String[] blockedPackages;
    /**
     * startTime keeps Java's default of 0 until assigned.
     */
    public long startTime;

    // Setters store a copy of the given array, or null
    public final void setKeyFilters(String[] keyFilters) {
        // Example: passing {"a","b"} stores a new two-element array, so later writes to the
        // caller's array don't change signatureList; an empty array gives an empty copy.
        if (keyFilters != null) signatureList = Arrays.copyOf(keyFilters, keyFilters.length);
        else signatureList = null;
    }

    /**
     * Writes knownHashes, the same field as setKnownHashes.
     */
    public final void setBlockedHashes(String[] blockedHashes) {
        if (blockedHashes != null) knownHashes = Arrays.copyOf(blockedHashes, blockedHashes.length);
        else knownHashes = null;
    }

    public final void setTrustedSigners(String[] trustedSigners) {
        if (trustedSigners != null) this.trustedSigners = Arrays.copyOf(trustedSigners, trustedSigners.length);
        else this.trustedSigners = null;
    }

    public final void setIgnoredPackages(String[] ignoredPackages) {
        if (ignoredPackages != null) this.ignoredPackages = Arrays.copyOf(ignoredPackages, ignoredPackages.length);
        else this.ignoredPackages = null;
    }

    public final void setBlockedPackages(String[] blockedPackages) {
        if (blockedPackages != null) this.blockedPackages = Arrays.copyOf(blockedPackages, blockedPackages.length);
        else this.blockedPackages = null;
    }

    public final void setAllowedPackages(String[] allowedPackages) {
        if (allowedPackages != null) this.allowedPackages = Arrays.copyOf(allowedPackages, allowedPackages.length);
        else this.allowedPackages = null;
    }

    public final void setKnownHashes(String[] knownHashes) {
        if (knownHashes != null) this.knownHashes = Arrays.copyOf(knownHashes, knownHashes.length);
        else this.knownHashes = null;
    }

    public final void setRootPaths(String[] rootPaths) {
        if (rootPaths != null) this.rootPaths = Arrays.copyOf(rootPaths, rootPaths.length);
        else this.rootPaths = null;
    }

    public final void setSuPaths(String[] suPaths) {
        if (suPaths != null) this.suPaths = Arrays.copyOf(suPaths, suPaths.length);
        else this.suPaths = null;
    }

    public final void setMagiskPaths(String[] magiskPaths) {
        if (magiskPaths != null) this.magiskPaths = Arrays.copyOf(magiskPaths, magiskPaths.length);
        else this.magiskPaths = null;
    }

    public final void setDangerousProps(String[] dangerousProps) {
        if (dangerousProps != null) this.dangerousProps = Arrays.copyOf(dangerousProps, dangerousProps.length);
        else this.dangerousProps = null;
    }

    /**
     * The copy is shallow: it holds the same ThreatType references, only in a new array.
     */
    public final void setChecks(ThreatType[] checks) {
        if (checks != null) this.checks = Arrays.copyOf(checks, checks.length);
        else this.checks = null;
    }
}
