/*
 * Runs a network threat check on a Handler's looper each time a message arrives. It reads the
 * current Wi-Fi identity, pushes that identity and the stored lists and switches into a
 * NetworkThreatChecker, and collects its results. The results replace a shared list under a lock.
 * Each result is then turned into a NetworkThreatCache record, and the batch is posted to the
 * listener's main handler in a RealmSaveTask. The setters only copy and store their arrays; the
 * checker receives them at the next handled message.
 */
package app.security;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calveria.log.KLog;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public final class NetworkEngine extends Handler {
    public static final int DEFAULT_STATE;
    public NetworkChangeReceiver stateReceiver;
    public boolean openNetwork;
    public boolean enabled = true;
    public boolean listening = false;
    /**
     * Expected certificate hashes passed to the checker; set by setHashes.
     */
    public String[] excludeTypes;
    /**
     * Copied into the checker's running flag at each check.
     */
    public boolean debuggable = false;
    /**
     * Trusted SSIDs passed to the checker; set by setServices.
     */
    public String[] includeTypes;
    /**
     * Copied into the checker's rogueScanEnabled flag at each check.
     */
    public boolean platform = false;
    /**
     * Blacklisted SSIDs passed to the checker; set by setCertificates.
     */
    public String[] filterNames;
    /**
     * Blacklisted BSSIDs passed to the checker; set by setTags.
     */
    public String[] tags;
    public String bssid;
    public String filterQuery;
    public String[] filterValues;
    public String lastSsid;
    public String filterSource;
    public boolean skipNextMessage = false;
    public String ssid;
    public PolicyMode policy;
    public final Context context;
    /**
     * Copied into the checker's pendingResults at each check.
     */
    public final ArrayList children;
    /**
     * Copied into the checker's excludedRules at each check and replaces the previous rules.
     */
    public final ArrayList vendorList;
    /**
     * Guards the swap of results' contents so a reader holding the lock never sees a half-filled
     * list.
     */
    public final ReentrantLock resultLock;
    public final ArrayList results;
    public final NetworkThreatChecker scanner;
    public final ThreatListener listener;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Binds the handler to the given looper, so checks run on that looper's thread. The threat
     * types and flag go only to the checker. With a null listener checks still run, but nothing is
     * converted or posted.
     */
    public NetworkEngine(final Context context, final Looper looper, final ThreatListener threatListener, final ThreatType[] threatTypes, final boolean flag) {
        super(looper);
        this.context = context;
        this.results = new ArrayList();
        this.vendorList = new ArrayList();
        this.children = new ArrayList();
        this.resultLock = new ReentrantLock();
        this.listener = threatListener;
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.scanner = new NetworkThreatChecker(context, threatTypes, flag);
        this.policy = PolicyMode.NONE;
    }

    /**
     * Stores the benchmark query, the source and a copy of the values; setBenchmark receives them
     * at the next check. A null array clears the values.
     */
    public final void applyIdentity(final String filterQuery, final String filterSource, final String[] array, final boolean flag, final String value) {
        this.filterQuery = filterQuery;
        this.filterSource = filterSource;
        if (array != null) {
            this.filterValues = Arrays.copyOf(array, array.length);
            return;
        }
        this.filterValues = null;
    }

    /**
     * Copies the names used as the checker's blacklisted SSIDs; null clears them.
     */
    public final void setCertificates(final String[] array) {
        if (array != null) {
            this.filterNames = Arrays.copyOf(array, array.length);
            return;
        }
        this.filterNames = null;
    }

    /**
     * Copies the hashes used as the checker's expected certificate hashes; null clears them.
     */
    public final void setHashes(final String[] array) {
        if (array != null) {
            this.excludeTypes = Arrays.copyOf(array, array.length);
            return;
        }
        this.excludeTypes = null;
    }

    /**
     * Copies the names used as the checker's trusted SSIDs; null clears them.
     */
    public final void setServices(final String[] array) {
        if (array != null) {
            this.includeTypes = Arrays.copyOf(array, array.length);
            return;
        }
        this.includeTypes = null;
    }

    /**
     * The message contents are never read: any message triggers one full check.
     */
    @Override
    public final void handleMessage(final Message message) {
        KLog.d("e", "Checking network .... ", System.currentTimeMillis() / 1000L);
        // Off Wi-Fi, SSID and BSSID become empty strings and the network counts as not open, so
        // the checker never keeps values from an earlier Wi-Fi check.
        if (NetworkInfoReader.isOnWifi(this.context)) {
            final Notice readWifiState = NetworkInfoReader.readWifiState(this.context);
            this.ssid = readWifiState.ssid;
            this.bssid = readWifiState.bssid;
            this.openNetwork = readWifiState.open;
        } else {
            this.ssid = "";
            this.bssid = "";
            this.openNetwork = false;
        }
        this.scanner.ssid = this.ssid;
        this.scanner.bssid = this.bssid;
        this.scanner.openNetwork = this.openNetwork;
        // The checker gets every setting again at each check, so a setting changed between
        // messages takes effect at the next one.
        this.scanner.setBlacklistedSsids(this.filterNames);
        this.scanner.setBlacklistedBssids(this.tags);
        final NetworkThreatChecker scanner = this.scanner;
        scanner.policy = this.policy;
        scanner.setTrustedSsids(this.includeTypes);
        this.scanner.setExpectedCertHashes(this.excludeTypes);
        final NetworkThreatChecker scanner2 = this.scanner;
        final ArrayList vendorList = this.vendorList;
        // Clear then addAll makes excludedRules match vendorList exactly, dropping any rule
        // removed since the last check.
        scanner2.excludedRules.clear();
        scanner2.excludedRules.addAll(vendorList);
        this.scanner.setBenchmark(this.filterQuery, this.filterSource, this.filterValues);
        final NetworkThreatChecker scanner3 = this.scanner;
        final ArrayList children = this.children;
        // pendingResults is replaced with the current children list before the scan.
        if (children != null) {
            scanner3.pendingResults.clear();
            scanner3.pendingResults.addAll(children);
        }
        final NetworkThreatChecker scanner4 = this.scanner;
        scanner4.running = this.debuggable;
        scanner4.rogueScanEnabled = this.platform;
        // The scan runs with all the settings pushed above and returns its findings.
        final ArrayList collectThreats = scanner4.collectThreats();
        // The lock is held only while the results list is swapped.
        this.resultLock.lock();
        this.results.clear();
        this.results.addAll(collectThreats);
        this.resultLock.unlock();
        final ThreatListener listener = this.listener;
        // Without a listener the results stay only in this object's field.
        if (listener == null) {
            return;
        }
        final ArrayList results = this.results;
        // The listener must be a ThreatMonitor; the cast throws for any other ThreatListener.
        final ThreatMonitor threatMonitor = (ThreatMonitor) listener;
        // Holding the monitor's lock keeps this conversion and post from interleaving with other
        // code that locks the same monitor.
        synchronized(threatMonitor) {
            final ArrayList list = new ArrayList();
            for (int i = 0; i < results.size(); ++i) {
                final NetworkResult networkResult = (NetworkResult) results.get(i);
                // Each result becomes one unmanaged record. Field names differ from the stored
                // columns; for example summary gets the result's MAC address and is stored as
                // bssid. timestamp is not set here.
                final NetworkThreatCache cache = new NetworkThreatCache();
                cache.deviceType = networkResult.source.toString();
                cache.enabled = networkResult.open;
                cache.vendor = networkResult.benchmarkUrl;
                // Each array is copied into the record's existing list through a new RealmList. A
                // null array leaves that list empty, as the constructor created it.
                if (networkResult.getCertIssuers() != null) {
                    final RealmList<String> list2 = new RealmList<String>();
                    list2.addAll(Arrays.asList(networkResult.getCertIssuers()));
                    cache.ipAddresses.clear();
                    cache.ipAddresses.addAll(list2);
                }
                if (networkResult.getCertSubjects() != null) {
                    final RealmList<String> list3 = new RealmList<String>();
                    list3.addAll(Arrays.asList(networkResult.getCertSubjects()));
                    cache.dnsServers.clear();
                    cache.dnsServers.addAll(list3);
                }
                // Unlike the other lists, the SHA-1 list replaces the record's list object instead
                // of being copied into it.
                if (networkResult.getCertSha1s() != null) {
                    final RealmList services = new RealmList();
                    services.addAll(Arrays.asList(networkResult.getCertSha1s()));
                    cache.services = services;
                }
                if (networkResult.tags != null) {
                    final RealmList<String> list4 = new RealmList<String>();
                    list4.addAll(networkResult.tags);
                    cache.ports.clear();
                    cache.ports.addAll(list4);
                }
                // The ARP entries are joined into one string by WifiRecord.joinRecords.
                cache.hostname = WifiRecord.joinRecords(networkResult.arpEntries);
                cache.model = networkResult.benchmarkPin;
                cache.osVersion = networkResult.wireResponse;
                cache.rssi = networkResult.responseTime;
                cache.location = networkResult.wireCertificate;
                cache.macAddress = networkResult.option.toString();
                cache.label = networkResult.ssid;
                cache.summary = networkResult.macAddress;
                cache.signal = networkResult.message;
                list.add(cache);
            }
            // The RealmSaveTask runs on the monitor's main handler thread, not on this looper's.
            // It gets both the converted records and the raw results list.
            threatMonitor.mainHandler.post(new RealmSaveTask(threatMonitor, list, results));
        }
    }

    /**
     * Copies the values used as the checker's blacklisted BSSIDs; null clears them.
     */
    public final void setTags(final String[] array) {
        if (array != null) {
            this.tags = Arrays.copyOf(array, array.length);
            return;
        }
        this.tags = null;
    }
}
