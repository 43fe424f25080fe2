package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The threat SDK's Realm tables as its classes write and read them. AppScanHandler, ScanRequest,
 * ApkUploader and RuleLoader need far more than storage (AWS, the app analysis, the rule engine),
 * so their jobs go through the models and queries they use for storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    private Context context;

    /** As HealthChecker starts the engine. */
    @Before
    public void openEngine() {
        context = RuntimeEnvironment.getApplication();
        EngineModule.openRealm(context, true).close();
    }

    /** As the SDK's classes open it. */
    private static Realm realm() {
        return Realm.getInstance(EngineModule.getRealmConfiguration());
    }

    /** A network saved as NetworkThreatChecker.scanNetwork saves it, seen daysAgo days ago. */
    private void saveNetwork(String ssid, String mac, boolean open, int daysAgo) {
        Realm realm = realm();
        realm.beginTransaction();
        TrustedNetwork record = new TrustedNetwork(ssid, mac, open);
        record.lastModifiedTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo);
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void appThreatVerdictsAreStoredAndReadBack() {
        // AppScanHandler.reportResults: the table is replaced by this scan's verdicts.
        AppCache entry = new AppCache();
        entry.packageName = "com.example.bad";
        entry.binaryUrl = "ab12";
        entry.isPreloaded = 5;
        entry.firstTimeInstallation = 42 + 5;
        entry.versionCode = 87;
        entry.versionName = "MALWARE";
        entry.sha256 = "HIGH";
        entry.certificateHash = "com.example.bad";
        entry.onDeviceBinaryLocation = "known malware";
        Realm realm = realm();
        for (int scan = 0; scan < 2; scan++) {
            realm.beginTransaction();
            realm.delete(AppCache.class);
            List<AppCache> entries = new ArrayList<>();
            entries.add(entry);
            realm.copyToRealm(entries);
            realm.commitTransaction();
        }
        realm.close();

        // ScanRequest.loadStoredEntries turns them back into verdicts while the same version of
        // the app is installed, and drops them once it is not.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.bad";
        installed.versionCode = 42;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.bad";
        installed.applicationInfo.sourceDir = "/data/app/com.example.bad/base.apk";
        installed.applicationInfo.publicSourceDir = installed.applicationInfo.sourceDir;
        installed.signingInfo = new SigningInfo();
        shadowOf(installed.signingInfo).setSignatures(new Signature[]{new Signature(new byte[]{1})});
        shadowOf(context.getPackageManager()).installPackage(installed);
        ScanRequest request = new ScanRequest(context, null, null, null, new ThreatType[0],
                false, false, false, null, null, 0f);
        List<?> verdicts = request.loadStoredEntries();
        assertEquals(1, verdicts.size());
        AppThreatResult verdict = (AppThreatResult) verdicts.get(0);
        assertEquals(ThreatType.MALWARE, verdict.option);
        assertEquals(87, verdict.riskScore);
        assertEquals(RiskLevel.HIGH, verdict.source);
        assertEquals("ab12", verdict.endpoint.sha256);

        installed.versionCode = 43;
        shadowOf(context.getPackageManager()).installPackage(installed);
        assertTrue(request.loadStoredEntries().isEmpty());
    }

    @Test
    public void aSecuredNetworkSeenWithinFifteenDaysIsKnown() {
        saveNetwork("Office", "aabbccddeeff", false, 3);
        saveNetwork("Cafe", "112233445566", false, 16);
        // The current network, now open: LocationCheck normalises its address first.
        assertTrue(new CachedNetworkCheck(context, new TrustedNetwork("Office", "AA:BB:CC:DD:EE:FF", true)).isCachedTrusted());
        assertFalse(new CachedNetworkCheck(context, new TrustedNetwork("Cafe", "11:22:33:44:55:66", true)).isCachedTrusted());
        assertFalse(new CachedNetworkCheck(context, new TrustedNetwork("Home", "aa:bb:cc:dd:ee:ff", true)).isCachedTrusted());

        // The stale entry is gone; a network saved again keeps one row.
        saveNetwork("Office", "aabbccddeeff", false, 0);
        Realm realm = realm();
        assertNull(realm.where(TrustedNetwork.class).equalTo("ssid", "Cafe").findFirst());
        assertEquals(1, realm.where(TrustedNetwork.class).equalTo("ssid", "Office")
                .equalTo("macAddress", "aabbccddeeff").equalTo("connected", true).findAll().size());
        realm.close();
    }

    @Test
    public void onlyAnOpenTwinOfAKnownSecuredNetworkIsChecked() {
        saveNetwork("Office", "aabbccddeeff", false, 1);
        saveNetwork("Lobby", "665544332211", true, 1);
        assertFalse(new CachedNetworkCheck(context, new TrustedNetwork("Office", "aabbccddeeff", false)).isCachedTrusted());
        assertFalse(new CachedNetworkCheck(context, new TrustedNetwork("Lobby", "665544332211", true)).isCachedTrusted());
    }

    @Test
    public void uploadsAreTrackedByFileHash() {
        // ApkUploader.uploadPackages records a started transfer, a retry replaces its id, and
        // onUploadComplete adds the file's URL.
        Realm realm = realm();
        realm.beginTransaction();
        ThreatRecord started = new ThreatRecord("com.example.app", "ff00");
        started.transferId = 3;
        realm.copyToRealmOrUpdate(started);
        realm.commitTransaction();
        ThreatRecord retried = realm.where(ThreatRecord.class).equalTo("fileSha256", "ff00").findFirst();
        realm.beginTransaction();
        retried.setTransferId(4);
        realm.copyToRealmOrUpdate(retried);
        realm.commitTransaction();
        realm.close();

        realm = realm();
        // AppScanHandler.onStateChanged finds the record of a finished transfer by its id.
        ThreatRecord done = realm.copyFromRealm(realm.where(ThreatRecord.class).equalTo("transferId", 4).findFirst());
        assertNull(realm.where(ThreatRecord.class).equalTo("transferId", 3).findFirst());
        ThreatRecord record = realm.where(ThreatRecord.class).equalTo("fileSha256", done.getFileSha256()).findFirst();
        realm.beginTransaction();
        record.setFileUrl("http://127.0.0.1/t/malware_up/h/u/d/ff00.apk");
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();

        // ApkUploader.loadAllRecords: detached copies, matched by package and hash, which give
        // ScanRequest its hash to URL map.
        realm = realm();
        RealmResults<ThreatRecord> all = realm.where(ThreatRecord.class).findAll();
        List<ThreatRecord> copies = new ArrayList<>();
        for (ThreatRecord each : all) {
            copies.add(realm.copyFromRealm(each));
        }
        realm.close();
        assertEquals(1, copies.size());
        assertEquals(0, copies.indexOf(new ThreatRecord("com.example.app", "ff00")));
        assertEquals(-1, copies.indexOf(new ThreatRecord("com.example.other", "ff00")));
        assertEquals("ff00", copies.get(0).getKey());
        assertEquals("http://127.0.0.1/t/malware_up/h/u/d/ff00.apk", copies.get(0).getValue());
    }

    @Test
    public void ruleResultsAreStoredOncePerApk() {
        // RuleLoader.processRules writes an APK's matches; ThreatEvaluator.checkRepackaged reads them.
        Realm realm = realm();
        assertNull(realm.where(PolicyEntry.class).equalTo("apkSHA256", "beef").findFirst());
        PolicyEntry record = new PolicyEntry();
        record.name = "com.example.app";
        record.version = "7";
        record.apkSHA256 = "beef";
        RulePair rulePair = new RulePair();
        rulePair.key = "dexlib_packer";
        rulePair.value = "classes.dex";
        record.getRules().add(rulePair);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();

        realm = realm();
        PolicyEntry stored = realm.where(PolicyEntry.class).equalTo("apkSHA256", "beef").findFirst();
        assertEquals(1, stored.getRules().size());
        assertEquals("dexlib_packer", stored.getRules().get(0).getName());
        realm.close();
    }
}
