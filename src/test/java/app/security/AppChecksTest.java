package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.norvirex.mtd.engine.EngineModule;
import com.norvirex.mtd.engine.api.MalwareDefinition;

import io.realm.Realm;

import launcher.AppInsightServer;
import launcher.S3Server;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app checks with apps installed in Robolectric's PackageManager: verdicts from the AppInsight
 * stand-in, the APK upload and the malware definitions through the S3 stand-in, blacklisted and
 * harmful apps, the rule scan and Play Integrity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChecksTest {
    private Context context;
    private AppInsightServer server;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EngineModule.openRealm(context, true).close();
        server = new AppInsightServer();
        sign(shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()), "own signer");
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext.getSocketFactory());
    }

    @After
    public void stop() {
        server.close();
    }

    /** A sideloaded app whose APK holds one entry with the given text. */
    public static void install(Context context, String packageName, String dexText) throws Exception {
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dexText.getBytes(StandardCharsets.UTF_8));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        sign(info, "bad signer");
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** As Android signs every package. */
    public static void sign(PackageInfo info, String signer) {
        info.signingInfo = new SigningInfo();
        Signature signature = new Signature(signer.getBytes(StandardCharsets.UTF_8));
        shadowOf(info.signingInfo).setSignatures(new Signature[]{signature});
        info.signatures = new Signature[]{signature};
    }

    /** The installed apps but this one, as AppScanHandler.loadInstalledApps builds them. */
    private ArrayList<AppInfo> installedApps() {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (!info.packageName.equals(context.getPackageName())) {
                AppInfo app = AppInspector.buildAppInfo(pm, info);
                app.sha256 = AppInspector.computeApkSha256(pm, info.packageName);
                apps.add(app);
            }
        }
        return apps;
    }

    private AppInsightClient client() {
        return new AppInsightClient(context, server.url(), "api-key", 0.25f, "tenant",
                context.getPackageName(), new ThreatType[0], false, false);
    }

    /** Static-key credentials for the S3 stand-in's bucket; the session token carries its endpoint. */
    private static CacheConfig s3Config(S3Server s3, String bucket) {
        CacheConfig config = new CacheConfig();
        config.accessKey = "key";
        config.secretKey = "key";
        config.sessionToken = s3.endpoint();
        config.region = "us-east-1";
        config.bucket = bucket;
        return config;
    }

    private static List<String> sourcesAsked(JSONObject request) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray sources = request.getJSONArray("applications").getJSONObject(0).getJSONArray("sources");
        for (int i = 0; i < sources.length(); i++) {
            names.add(sources.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    public void insightVerdictsBecomeThreatsAndAreCachedForTheNextScan() throws Exception {
        install(context, "com.example.bad", "payload");
        ArrayList<AppInfo> apps = installedApps();
        String sha256 = apps.get(0).sha256;
        server.setResult(sha256, "virustotal",
                new JSONObject().put("positives", 30).put("total", 60).put("malware_family", "Trojan"));

        ThreatDefinitions first = client().analyze(apps, new HashMap<>());

        assertEquals(1, first.threats.size());
        AppThreatResult threat = (AppThreatResult) first.threats.get(0);
        assertEquals(ThreatType.MALWARE, threat.option);
        assertEquals("com.example.bad", threat.endpoint.packageName);
        assertEquals(30, threat.riskScore);
        // DeepThinker has no APK yet: the server asks for it
        assertEquals("com.example.bad", ((AppInfo) first.missingApks.get(0)).packageName);

        // the VirusTotal verdict is cached: the next scan asks only for the other sources
        ThreatDefinitions second = client().analyze(installedApps(), new HashMap<>());
        assertEquals(1, second.threats.size());
        List<String> asked = sourcesAsked(server.requests.get(1));
        assertTrue(sourcesAsked(server.requests.get(0)).contains("virustotal"));
        assertFalse(asked.contains("virustotal"));
        assertTrue(asked.contains("deepthinker"));
    }

    @Test
    public void blacklistedAppsThatAreInstalledAreReported() throws Exception {
        install(context, "com.example.banned", "payload");
        String[] blacklist = {"com.example.banned", "com.example.absent"};

        RealmThreatScanner scanner = new RealmThreatScanner(context, 0.25f, new ThreatType[0], false);
        ArrayList<AppThreatResult> found = scanner.checkBlackList(blacklist);
        scanner.realm.close();
        assertEquals(1, found.size());
        assertEquals(ThreatType.APP_BLACK_LIST, found.get(0).option);
        assertEquals(RiskLevel.LOW, found.get(0).source);
        assertEquals("com.example.banned", found.get(0).endpoint.packageName);

        // a listed type is left out only when listed types are excluded
        RealmThreatScanner exempt = new RealmThreatScanner(context, 0.25f, new ThreatType[]{ThreatType.APP_BLACK_LIST}, true);
        assertTrue(exempt.checkBlackList(blacklist).isEmpty());
        exempt.realm.close();
    }

    @Test
    public void ruleScanOfTheApkDecidesACertificateMismatch() throws Exception {
        install(context, "com.example.rebuilt", "built with dexlib 2.1");
        install(context, "com.example.resigned", "built with d8");
        File rules = new File(context.getFilesDir(), "rules");
        rules.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(rules, "compiler.yar"))) {
            out.write("rule dexlib_compiler\n{\n  strings:\n    $a = \"dexlib\"\n  condition:\n    $a\n}\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        PackageManager pm = context.getPackageManager();
        AppInfo rebuilt = AppInspector.buildAppInfoByPackage(pm, "com.example.rebuilt");
        AppInfo resigned = AppInspector.buildAppInfoByPackage(pm, "com.example.resigned");
        String[] storeCertificates = {"store certificate"};

        RealmThreatScanner scanner = new RealmThreatScanner(context, 0.25f, new ThreatType[0], false);
        AppThreatResult threat = scanner.checkRepackaged(rebuilt, storeCertificates, true);
        assertNotNull(threat);
        assertEquals(ThreatType.APP_REPACKAGED, threat.option);
        // the matches are stored under the APK's hash, and the sandbox is gone
        PolicyEntry record = scanner.realm.where(PolicyEntry.class).equalTo("apkSHA256", rebuilt.sha256).findFirst();
        assertEquals("dexlib_compiler", record.getRules().get(0).getName());
        assertEquals("classes.dex", record.getRules().get(0).value);
        assertFalse(new File(context.getCacheDir(), "sandbox/" + rebuilt.sha256).exists());
        // no compiler rule matched: the mismatch alone does not convict
        assertNull(scanner.checkRepackaged(resigned, storeCertificates, true));
        scanner.realm.close();
    }

    @Test
    public void apkThatTheServerAsksForIsUploadedAndRecorded() throws Exception {
        install(context, "com.example.unknown", "payload");
        ArrayList<AppInfo> apps = installedApps();
        ThreatDefinitions answer = client().analyze(apps, new HashMap<>());
        AppInfo asked = (AppInfo) answer.missingApks.get(0);

        try (S3Server s3 = new S3Server()) {
            CacheConfig config = s3Config(s3, "malware");
            ApkUploader uploader = new ApkUploader(context, "t1", "https://mdm.example.com/x", "user", "device", config);

            List<TransferObserver> started = uploader.uploadPackages(answer.missingApks);
            assertEquals(1, started.size());
            for (int i = 0; i < 200 && started.get(0).getState() != TransferState.COMPLETED; i++) {
                Thread.sleep(50);
            }
            assertEquals(TransferState.COMPLETED, started.get(0).getState());
            String key = "t1/malware_up/mdm.example.com/user/device/" + asked.sha256 + ".apk";
            assertEquals(new File(asked.sourceDir).length(), s3.objects.get("malware/" + key).length);

            // as AppScanHandler.onStateChanged on COMPLETED: the record of the transfer gets the APK's URL
            ThreatRecord record = (ThreatRecord) ApkUploader.loadAllRecords().get(0);
            assertEquals(started.get(0).getId(), record.getTransferId());
            uploader.onUploadComplete(record.getFileSha256());
            record = (ThreatRecord) ApkUploader.loadAllRecords().get(0);
            assertEquals(asked.sha256, record.getKey());
            assertEquals(s3.endpoint() + "/malware/" + key, record.getValue());
        }
    }

    @Test
    public void playIntegrityFailureIsStoredForTheRootCheck() throws Exception {
        PlayIntegrityVerifier verifier = new PlayIntegrityVerifier(context, "device-uuid");
        Exception[] thrown = new Exception[1];
        // as ThreatScanHandler runs it, off the main thread
        Thread scan = new Thread(() -> {
            try {
                new IntegrityScanTask(context, 1234L, verifier).execute();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        scan.start();
        while (scan.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            scan.join(50);
        }

        assertNull(thrown[0]);
        // Robolectric's device has no Play Store: no token, so the device fails the check
        SharedPreferences prefs = context.getSharedPreferences("device_in_pref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("play_integrity", false));
        assertTrue(prefs.getString("play_integrity_res", "").startsWith("Play Integrity failed"));
    }

    @Test
    public void malwareCacheIsRefreshedFromTheDefinitionAppInsightNames() throws Exception {
        install(context, "com.example.any", "payload");
        try (S3Server s3 = new S3Server()) {
            CacheConfig config = s3Config(s3, "definitions");
            String cache = "[{\"sha256\":\"ab12\",\"packageName\":\"com.example.evil\",\"signatureName\":\"Android.Trojan\","
                    + "\"signatureVersion\":\"7\",\"signatureHashes\":[\"c1\"]}]";
            s3.objects.put("definitions/mc/v7.json", cache.getBytes(StandardCharsets.UTF_8));
            server.latestDefinition = new JSONObject().put("name", "mc").put("version", 7)
                    .put("created", "2026-12-01T10:00:00.000000").put("updated", "2026-12-02T10:00:00.000000")
                    .put("sha256", DigestUtils.sha256Hex(cache))
                    .put("download_url", s3.endpoint() + "/definitions/mc/v7.json");

            MalwareDefinition definition = client().analyze(installedApps(), new HashMap<>()).definition;
            MalwareCacheLoader.refreshCache(context, definition, config);

            Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
            AppRecord record = realm.where(AppRecord.class).equalTo("packageName", "com.example.evil").findFirst();
            assertEquals("Android.Trojan", record.getSignatureName());
            assertEquals("c1", record.getSignatureHashes().get(0));
            realm.close();

            // a newer definition whose file does not have its hash is refused
            definition.setVersion(8);
            definition.setHash("00");
            try {
                MalwareCacheLoader.refreshCache(context, definition, config);
                throw new AssertionError("refreshed from a file with another hash");
            } catch (IOException expected) {
                // the cache stays as it was
            }
            realm = Realm.getInstance(EngineModule.getRealmConfiguration());
            assertEquals(1, realm.where(AppRecord.class).findAll().size());
            realm.close();
        }
    }

    @Test
    public void harmfulAppCheckConvictsInstalledAppsTheMalwareCacheLists() throws Exception {
        install(context, "com.example.listed", "known payload");
        install(context, "com.example.clean", "other payload");
        AppRecord listed = new AppRecord();
        listed.sha256 = AppInspector.computeApkSha256(context.getPackageManager(), "com.example.listed");
        listed.signatureName = "Android.Trojan";
        Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(listed);
        realm.commitTransaction();
        realm.close();

        // as HealthChecker runs the malware step, on a worker thread
        RealmThreatScanner scanner = new RealmThreatScanner(context, 0.25f, new ThreatType[0], false);
        List<AppThreatResult> harmful = new ArrayList<>();
        Thread thread = new Thread(new AppendListTask(scanner, harmful));
        thread.start();
        thread.join();
        scanner.realm.close();

        assertEquals(1, harmful.size());
        assertEquals("com.example.listed", harmful.get(0).endpoint.packageName);
        assertEquals(ThreatType.MALWARE, harmful.get(0).option);
    }
}
