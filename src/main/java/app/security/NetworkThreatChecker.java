/*
 * Checks the active network for threats and returns them as NetworkResult objects. Configuration
 * comes in through setters, which copy any array they are given. collectThreats is the entry
 * point: it checks connectivity and either hands the work to a worker thread or calls scanNetwork
 * directly. scanNetwork records the current Wi-Fi in Realm, then stops early on a trusted SSID or
 * missing benchmark data. Otherwise it runs WireAnalysis for certificate rules, then
 * PackageFilter, gateway and cached-network checks, adding one result to the shared threats list
 * for each rule that fires. isThreatEnabled gates every rule.
 */
package app.security;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class NetworkThreatChecker extends AbstractChecker {
    public String benchmarkUrl;
    public String certificateHash;
    public String ssid;
    public String bssid;
    /**
     * Reused on every scan: scanNetwork clears it first and returns this same list, so a reference
     * kept by a caller is emptied by the next scan.
     */
    public final ArrayList threats;
    public String[] trustedSsids;
    public String[] blacklistedSsids;
    public String[] blacklistedBssids;
    public String[] pinnedCertHashes;
    public String[] expectedCertHashes;
    public boolean rogueScanEnabled;
    /**
     * Copied into the filter and used in the WIFI_CONNECTION message, where a null value would
     * throw on toStringForReason.
     */
    public PolicyMode policy;
    public boolean openNetwork;
    /**
     * Only when true do the rules listed in checks count as switched off; see isThreatEnabled.
     */
    public final boolean deepCheck;
    /**
     * Copied into filter.entries on each scan; FAKE_CORPORATE_WIFI fires on filter.matchesEntry
     * against these.
     */
    public final ArrayList excludedRules;

    /**
     * Passed to scanNetwork as deepScan by collectThreats, so it decides whether the gateway probe
     * runs.
     */
    public boolean running;
    public final ArrayList pendingResults;

    public NetworkThreatChecker(Context context, ThreatType[] rules, boolean deepCheck) {
        super(context, rules);
        this.deepCheck = deepCheck;
        this.running = false;
        this.rogueScanEnabled = false;
        this.threats = new ArrayList();
        this.excludedRules = new ArrayList();
        this.pendingResults = new ArrayList();
    }

    /**
     * Every array is copied, so later changes to the caller's array don't reach the scan.
     * scanNetwork needs benchmarkUrl and pinnedCertHashes to be non-null; certificateHash may be
     * null.
     */
    public final void setBenchmark(String benchmarkUrl, String certificateHash, String[] pinnedCertHashes) {
        this.benchmarkUrl = benchmarkUrl;
        this.certificateHash = certificateHash;
        if(pinnedCertHashes != null) {
            this.pinnedCertHashes = Arrays.copyOf(pinnedCertHashes, pinnedCertHashes.length);
        } else {
            this.pinnedCertHashes = null;
        }
    }

    /**
     * Returns a fresh, empty list when no ConnectivityManager is available or no network is
     * connected.
     */
    public final ArrayList collectThreats() {
        ArrayList results = new ArrayList();

        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.isConnected()) {
                // network checks must not run on the main thread
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The results list is handed to the worker, and join makes its contents
                    // visible here once that thread ends. If the join is interrupted, whatever
                    // results holds at that moment is returned.
                    Thread t = new Thread(new AppListTask(this, results));
                    t.start();

                    try {
                        t.join();
                    } catch(InterruptedException e) {
                        KLog.e("Interrupted Exception unable to process network threats");
                    }
                } else {
                    // addAll copies into a separate list, so the result does not change when the
                    // shared threats list is cleared later.
                    results.addAll(this.scanNetwork(this.running));
                }
            }
        }

        return results;
    }

    public final ArrayList scanNetwork(boolean deepScan) {
        // Locking on this serialises scans, because threats and the config fields are shared.
        synchronized (this) {
            this.threats.clear();
            // Built from the configured ssid, bssid and openNetwork rather than from the live
            // Wi-Fi read below; every later check uses this object.
            TrustedNetwork network = new TrustedNetwork(this.ssid, this.bssid, this.openNetwork);
            // The label lets the placeholder-address case skip only the Realm save while the
            // checks go on.
            saveNetwork:
            if (PermissionHelper.checkPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || PermissionHelper.checkPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Notice ntc = NetworkInfoReader.readWifiState(this.context);
                if (!TextUtils.isEmpty(ntc.ssid) && !TextUtils.isEmpty(ntc.bssid)) {
                    String ssid = ntc.ssid;
                    String macAddress = ntc.bssid;

                    if (macAddress != null) {
                        // placeholder address Android reports when the real one is hidden
                        if (macAddress.equals("02:00:00:00:00:00")) {
                            break saveNetwork;
                        }
                        // Normalises the stored key, for example "AA:BB:CC:00:11:22" becomes
                        // "aabbcc001122".
                        macAddress = macAddress.toLowerCase(Locale.ROOT);
                        macAddress = macAddress.replaceAll(":", "");
                    }

                    Realm r = Realm.getInstance(EngineModule.getRealmConfiguration());
                    // Looks for a record with the same ssid, normalised address and connected set
                    // to true. A found record is written back as it is; only a new one gets the
                    // current time.
                    TrustedNetwork record = (TrustedNetwork) r.where(TrustedNetwork.class).equalTo("ssid", ssid).equalTo("macAddress", macAddress).equalTo("connected", true).findFirst();

                    r.beginTransaction();
                    if (record == null) {
                        record = new TrustedNetwork(ssid, macAddress, ntc.open);
                        record.lastModifiedTime = System.currentTimeMillis();
                    }

                    r.copyToRealmOrUpdate(record);
                    r.commitTransaction();
                    r.close();
                }
            }

            // An exact, case-sensitive match on the configured ssid returns the empty threats list
            // before any check runs.
            if (this.trustedSsids != null) {
                String[] trustedNetworks = this.trustedSsids;

                for (String trustedNetwork : trustedNetworks) {
                    if (trustedNetwork.equals(this.ssid)) {
                        return this.threats;
                    }
                }
            }

            // certificateHash is not tested here, so it may still be null below.
            if (this.benchmarkUrl == null || this.pinnedCertHashes == null) {
                KLog.e("Either benchmark url or certificate hash is null, skip checks...");
                return this.threats;
            }

            WireAnalysis wire = new WireAnalysis(this.benchmarkUrl, this.certificateHash, this.pinnedCertHashes);

            if (this.expectedCertHashes != null) {
                wire.deviceProps = Arrays.copyOf(this.expectedCertHashes, this.expectedCertHashes.length);
            } else {
                wire.deviceProps = null;
            }

            boolean isSSLStripActive = this.isThreatEnabled(ThreatType.NETWORK_SSL_STRIPPING);
            boolean isContentManipActive = this.isThreatEnabled(ThreatType.NETWORK_CONTENT_MANIPULATION);
            boolean isMITMActive = this.isThreatEnabled(ThreatType.NETWORK_MITM);
            boolean isCaptivePortalActive = this.isThreatEnabled(ThreatType.CAPTIVE_PORTAL);

            if (isSSLStripActive || isContentManipActive || isMITMActive || isCaptivePortalActive) {
                // The first argument is true if SSL stripping, content manipulation or
                // captive-portal checks are enabled; the second covers MITM alone. The flags map
                // as follows: rooted to NETWORK_MITM, debugged to CONTENT_MANIPULATION, emulated
                // to SSL_STRIPPING, hooked to CAPTIVE_PORTAL.
                FlagSet analysis = wire.runAnalysis(isSSLStripActive || isContentManipActive || isCaptivePortalActive, isMITMActive);
                NetworkResult activeResult;

                // The MITM result stores responseBody and logs it against benchmarkUrl. The next
                // three store strippedBody and log against certificateHash.
                if (analysis.rooted) {
                    activeResult = new NetworkResult(this.ssid, this.bssid);
                    activeResult.wireCertificate = wire.responseBody;
                    activeResult.benchmarkUrl = this.benchmarkUrl;
                    activeResult.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    activeResult.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    activeResult.setCertSha1s(wire.getServerCertSha1s());

                    activeResult.open = this.openNetwork;
                    activeResult.option = ThreatType.NETWORK_MITM;
                    activeResult.type = ThreatCategory.NETWORK;
                    activeResult.source = RiskLevel.HIGH;
                    activeResult.logDetails(this.benchmarkUrl, wire.responseBody, null, this.pinnedCertHashes);
                    this.threats.add(activeResult);
                }

                if (analysis.debugged) {
                    activeResult = new NetworkResult(this.ssid, this.bssid);
                    activeResult.wireCertificate = wire.strippedBody;
                    activeResult.benchmarkUrl = this.benchmarkUrl;
                    activeResult.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    activeResult.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    activeResult.setCertSha1s(wire.getServerCertSha1s());
                    activeResult.open = this.openNetwork;
                    activeResult.option = ThreatType.NETWORK_CONTENT_MANIPULATION;
                    activeResult.type = ThreatCategory.NETWORK;
                    activeResult.source = RiskLevel.HIGH;
                    activeResult.logDetails(this.certificateHash, wire.strippedBody, null, this.pinnedCertHashes);
                    this.threats.add(activeResult);
                }

                if (analysis.emulated) {
                    activeResult = new NetworkResult(this.ssid, this.bssid);
                    activeResult.wireCertificate = wire.strippedBody;
                    activeResult.benchmarkUrl = this.benchmarkUrl;
                    activeResult.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    activeResult.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    activeResult.setCertSha1s(wire.getServerCertSha1s());
                    activeResult.open = this.openNetwork;
                    activeResult.option = ThreatType.NETWORK_SSL_STRIPPING;
                    activeResult.type = ThreatCategory.NETWORK;
                    activeResult.source = RiskLevel.HIGH;
                    activeResult.logDetails(this.certificateHash, wire.strippedBody, null, this.pinnedCertHashes);
                    this.threats.add(activeResult);
                }

                if (analysis.hooked) {
                    activeResult = new NetworkResult(this.ssid, this.bssid);
                    activeResult.wireCertificate = wire.strippedBody;
                    activeResult.benchmarkUrl = this.benchmarkUrl;
                    activeResult.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    activeResult.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    activeResult.setCertSha1s(wire.getServerCertSha1s());
                    activeResult.open = this.openNetwork;
                    activeResult.option = ThreatType.CAPTIVE_PORTAL;
                    activeResult.type = ThreatCategory.NETWORK;
                    // The captive-portal result is the only one in this group rated LOW rather
                    // than HIGH.
                    activeResult.source = RiskLevel.LOW;
                    activeResult.logDetails(this.certificateHash, wire.strippedBody, null, this.pinnedCertHashes);
                    this.threats.add(activeResult);
                }
            }

            if (this.isThreatEnabled(ThreatType.WIFI_CONNECTION) || this.isThreatEnabled(ThreatType.FAKE_CORPORATE_WIFI) || this.isThreatEnabled(ThreatType.UNSECURE_WIFI)) {
                // One PackageFilter serves all three passive Wi-Fi rules, so its lists are set
                // once before any match is tried.
                PackageFilter filter = new PackageFilter(this.context, network);
                if (this.blacklistedSsids != null) {
                    // Blacklisted SSIDs go into packageList and blacklisted BSSIDs into
                    // installerList.
                    filter.packageList = Arrays.copyOf(this.blacklistedSsids, this.blacklistedSsids.length);
                } else {
                    filter.packageList = null;
                }

                if (this.blacklistedBssids != null) {
                    filter.installerList = Arrays.copyOf(this.blacklistedBssids, this.blacklistedBssids.length);
                } else {
                    filter.installerList = null;
                }

                filter.mode = this.policy;
                // Cleared before refilling, so the entries hold exactly the current excludedRules.
                filter.entries.clear();
                filter.entries.addAll(this.excludedRules);
                NetworkResult passive;
                String fmt;

                // network.open comes from openNetwork, not from the Wi-Fi state read above.
                if (this.isThreatEnabled(ThreatType.UNSECURE_WIFI) && network.open) {
                    passive = new NetworkResult(this.ssid, this.bssid);
                    passive.benchmarkUrl = this.benchmarkUrl;
                    passive.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    passive.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    passive.setCertSha1s(wire.getServerCertSha1s());
                    passive.open = this.openNetwork;
                    passive.option = ThreatType.UNSECURE_WIFI;
                    passive.type = ThreatCategory.NETWORK;
                    passive.source = RiskLevel.LOW;
                    passive.addTags(filter.issues);
                    passive.logDetails(this.benchmarkUrl, wire.responseBody, null, this.pinnedCertHashes);
                    this.threats.add(passive);
                }

                // Needs both identifiers present, a BSSID other than the placeholder (compared
                // ignoring case), and a match on either blacklist.
                if (this.isThreatEnabled(ThreatType.WIFI_CONNECTION) && network.ssid != null && network.macAddress != null && !network.macAddress.equalsIgnoreCase("02:00:00:00:00:00") && (filter.matchesPackage() || filter.matchesInstaller())) {
                    passive = new NetworkResult(this.ssid, this.bssid);
                    passive.benchmarkUrl = this.benchmarkUrl;
                    passive.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    passive.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    passive.setCertSha1s(wire.getServerCertSha1s());
                    passive.open = this.openNetwork;
                    passive.option = ThreatType.WIFI_CONNECTION;
                    passive.type = ThreatCategory.NETWORK;
                    passive.source = RiskLevel.LOW;
                    passive.addTags(filter.issues);
                    // The reason lists both blacklists, the policy text and the filter's issues,
                    // each joined with commas.
                    fmt = String.format("Blacklisted SSID -> %s, Blacklisted BSSID -> %s, Blacklisted Rule -> %s, Missing Permissions -> %s", JoinUtils.join(",", this.blacklistedSsids), JoinUtils.join(",", this.blacklistedBssids), this.policy.toStringForReason(), JoinUtils.join(filter.issues, ","));
                    passive.logDetails(this.benchmarkUrl, wire.responseBody, fmt, this.pinnedCertHashes);
                    this.threats.add(passive);
                }

                if (this.isThreatEnabled(ThreatType.FAKE_CORPORATE_WIFI) && filter.matchesEntry()) {
                    passive = new NetworkResult(this.ssid, this.bssid);
                    passive.benchmarkUrl = this.benchmarkUrl;
                    passive.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                    passive.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                    passive.setCertSha1s(wire.getServerCertSha1s());

                    passive.open = this.openNetwork;
                    passive.option = ThreatType.FAKE_CORPORATE_WIFI;
                    passive.type = ThreatCategory.NETWORK;
                    passive.source = RiskLevel.LOW;
                    passive.addTags(filter.issues);
                    passive.logDetails(this.benchmarkUrl, wire.responseBody, null, this.pinnedCertHashes);
                    this.threats.add(passive);
                }
            }

            if (this.isThreatEnabled(ThreatType.PINEAPPLE_WIFI)) {
                WifiNetworkInfo info = new WifiNetworkInfo(this.context, network);
                KLog.d("c", "Wifi bssid %s with deep check flag set to $s", network.macAddress, deepScan);

                if (network.macAddress != null) {
                    // startsWith is case-sensitive and the prefixes are lowercase hex, so only a
                    // lowercase bssid can match.
                    String strippedMac = network.macAddress.replace(":", "");

                    // BSSID prefixes that identify a Pineapple device
                    boolean pineappleDetected = strippedMac.startsWith("001337") || strippedMac.startsWith("011337") || strippedMac.startsWith("021337") || strippedMac.startsWith("00c0caa7") || strippedMac.startsWith("00c0ca8f787c");

                    // The network probe runs only as a fallback when no prefix matched and
                    // deepScan is set.
                    if (!pineappleDetected && deepScan) {
                        WifiManager manager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                        if (manager != null) {
                            DhcpInfo dhcpInfo = manager.getDhcpInfo();
                            Object failure = null;

                            if (dhcpInfo != null) {
                                int gw = dhcpInfo.gateway;
                                String gatewayAddress = (gw & 0xFF) + "."
                                        + ((gw >>> 8) & 0xFF) + "."
                                        + ((gw >>> 16) & 0xFF) + "."
                                        + (gw >>> 24);

                                // An all-zero gateway skips the probe without logging a failure.
                                if (!gatewayAddress.equals("0.0.0.0")) {
                                    final int port = 1471;
                                    String gatewayUrl = String.format(Locale.ROOT, "http://%s:%d", gatewayAddress, port);

                                    try {
                                        // info keeps the body and URL for the report even when the
                                        // body does not match.
                                        String body = HttpFetchUtils.requestWithProxy(port, "http", gatewayAddress, "").message;

                                        info.gatewayResult = body;
                                        info.gatewayAddress = gatewayUrl;
                                        KLog.d("c", gatewayUrl, body);

                                        // Matches either of two capitalisations; a null body
                                        // leaves detection false.
                                        pineappleDetected = body != null && (body.contains("pineapple") || body.contains("Pineapple"));
                                    } catch (IOException e) {
                                        // failure holds either the exception or a message string,
                                        // and is logged once below. On an I/O error, detection
                                        // stays false.
                                        failure = e;
                                    }
                                }
                            } else {
                                failure = "unable to obtain dhcp information";
                            }

                            if (failure != null) {
                                KLog.e(String.valueOf(failure));
                            }
                        }
                    }

                    if (pineappleDetected) {
                        NetworkResult analysisResult = new NetworkResult(this.ssid, this.bssid);
                        analysisResult.wireCertificate = wire.responseBody;
                        analysisResult.benchmarkUrl = this.benchmarkUrl;
                        analysisResult.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                        analysisResult.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                        analysisResult.open = this.openNetwork;
                        analysisResult.option = ThreatType.PINEAPPLE_WIFI;
                        analysisResult.type = ThreatCategory.NETWORK;
                        analysisResult.source = RiskLevel.HIGH;
                        analysisResult.addTags(info.issues);
                        // encodedResponse ends up as the gateway body Base64-encoded twice; an
                        // absent body is treated as an empty string.
                        String encodedResponse = "";
                        String res = info.gatewayResult;
                        if(res != null) {
                            res = Base64.encodeToString(res.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                        } else {
                            res = "";
                        }
                        if(res != null) {
                            String source = info.gatewayResult;
                            if(source != null) {
                                source = Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                            } else {
                                source = "";
                            }

                            encodedResponse = Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                        }

                        String msg = String.format("Gateway IP -> %s, Gateway Response -> %s, Missing Permissions -> %s", info.gatewayAddress, encodedResponse, JoinUtils.join(info.issues, ","));
                        analysisResult.logDetails(this.benchmarkUrl, wire.responseBody, msg, this.pinnedCertHashes);
                        this.threats.add(analysisResult);
                    }
                }
            }

            // A rogue result needs the rule enabled, a network that WireAnalysis does not judge
            // legitimate, rogueScanEnabled, and a true result from the cached-trust check.
            if (this.isThreatEnabled(ThreatType.ROUGE_WIFI) && !wire.isLegitimateNetwork()) {
                if (this.rogueScanEnabled) {
                    CachedNetworkCheck rogueCheck = new CachedNetworkCheck(this.context, network);

                    if (rogueCheck.isCachedTrusted()) {
                        NetworkResult rogueResult = new NetworkResult(this.ssid, this.bssid);
                        rogueResult.benchmarkUrl = this.benchmarkUrl;
                        rogueResult.wireCertificate = wire.responseBody;
                        rogueResult.setCertIssuers((String[]) wire.issuerDns.toArray(new String[0]));
                        rogueResult.setCertSubjects((String[]) wire.subjectDns.toArray(new String[0]));
                        rogueResult.open = this.openNetwork;
                        rogueResult.option = ThreatType.ROUGE_WIFI;
                        rogueResult.type = ThreatCategory.NETWORK;
                        rogueResult.source = RiskLevel.MEDIUM;
                        rogueResult.addTags(rogueCheck.issues);
                        String rogueMessage = String.format("Missing Permission -> %s", JoinUtils.join(rogueCheck.issues, ","));
                        rogueResult.logDetails(this.benchmarkUrl, wire.responseBody, rogueMessage, this.pinnedCertHashes);
                        this.threats.add(rogueResult);
                    }
                }
            }

            return this.threats;
        }
    }

    /**
     * Every rule counts as enabled unless deepCheck is true. In that case a rule listed in checks
     * returns false. For example, with deepCheck true and checks = {NETWORK_MITM}, NETWORK_MITM
     * returns false and CAPTIVE_PORTAL returns true.
     */
    public final boolean isThreatEnabled(ThreatType rule) {
        boolean isDisabled = false;

        if (this.deepCheck) {
            ThreatType[] configuredChecks = this.checks;

            if (configuredChecks != null) {
                for (ThreatType checkedRule : configuredChecks) {
                    if (checkedRule == rule) {
                        isDisabled = true;
                        break;
                    }
                }
            }
        }

        return !isDisabled;
    }

    /**
     * The setters below keep a copy of any non-null array; passing null clears the setting.
     */
    public final void setExpectedCertHashes(String[] expectedCertHashes) {
        if (expectedCertHashes != null) {
            this.expectedCertHashes = Arrays.copyOf(expectedCertHashes, expectedCertHashes.length);
        } else {
            this.expectedCertHashes = null;
        }
    }

    public final void setTrustedSsids(String[] trustedSsids) {
        if (trustedSsids != null) {
            this.trustedSsids = Arrays.copyOf(trustedSsids, trustedSsids.length);
        } else {
            this.trustedSsids = null;
        }
    }

    public final void setBlacklistedSsids(String[] blacklistedSsids) {
        if (blacklistedSsids != null) {
            this.blacklistedSsids = Arrays.copyOf(blacklistedSsids, blacklistedSsids.length);
        } else {
            this.blacklistedSsids = null;
        }
    }

    public final void setBlacklistedBssids(String[] blacklistedBssids) {
        if (blacklistedBssids != null) {
            this.blacklistedBssids = Arrays.copyOf(blacklistedBssids, blacklistedBssids.length);
        } else {
            this.blacklistedBssids = null;
        }
    }
}
