package com.norvirex.rdna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import launcher.AppInsightServer;
import launcher.AuthExample;
import launcher.S3Server;

import app.security.AppChecksTest;
import app.security.AppInspector;
import app.security.TrustedNetwork;
import app.security.HealthChecker;
import app.security.LocationTracker;

import com.calveria.log.KLog;
import com.calveria.log.KLogger;
import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The auth SDK's jobs through RDNAImpl, against the native core and auth server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiSdkStandIn.class)
public class RdnaSdkTest {
  private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  private Activity activity;
  private AuthExample.Callbacks callbacks;
  private AuthServerStandIn server;
  private RDNAImpl rdna;

  @Before
  public void setUp() throws Exception {
    // the SDKs' singletons would keep the previous test's application
    RDNABridge.instance = null;
    SecurityThreatLogDb.instance = null;
    HealthChecker.instance = null;
    ThreatManager.INSTANCE.context = null;
    LocationTracker.instance = null;
    activity = AuthExample.activity();
    callbacks = new AuthExample.Callbacks(activity, events::add);
    server = new AuthServerStandIn(60_000);
    rdna = new RDNAImpl();
  }

  @After
  public void tearDown() throws Exception {
    rdna.terminate();
    // the monitor stops on the SDK's thread; Robolectric resets its clock for the next test, so a
    // stop left queued there would come after the next session's tasks
    for (int i = 0; i < 200 && ThreatManager.INSTANCE.stateLock.enabled; i++) {
      AuthExample.idle(50);
    }
    server.close();
  }

  private String initialize(int port, RDNA.RDNALoggingLevel level) {
    return rdna.Initialize("agent-1", callbacks, "127.0.0.1", port, null, null, null, null, null, level, activity);
  }

  /** Waits for the named callback and returns its payload. */
  private String await(String name) throws InterruptedException {
    long end = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < end) {
      // callbacks that the SDK posts to the main thread run here
      shadowOf(Looper.getMainLooper()).idle();
      String event = events.poll(50, TimeUnit.MILLISECONDS);
      if (event != null && event.startsWith(name + " ")) {
        return event.substring(name.length() + 1);
      }
    }
    throw new AssertionError("no " + name);
  }

  /** Answers the health check's consent request by proceeding with every threat; returns the threats. */
  private JSONArray proceedWithThreats() throws Exception {
    JSONArray threats = new JSONArray(await("onUserConsentThreats"));
    for (int i = 0; i < threats.length(); i++) {
      threats.getJSONObject(i).put("shouldProceedWithThreats", true);
    }
    rdna.takeActionOnThreats(threats.toString());
    await("onInitialized");
    return threats;
  }

  private static JSONObject find(JSONArray threats, String name) throws Exception {
    for (int i = 0; i < threats.length(); i++) {
      if (threats.getJSONObject(i).toString().contains(name)) {
        return threats.getJSONObject(i);
      }
    }
    throw new AssertionError(name + " not in " + threats);
  }

  private static int code(String errorJson) throws Exception {
    return new JSONObject(errorJson).getInt("shortErrorCode");
  }

  @Test
  public void lifecycle() throws Exception {
    assertEquals(0, code(initialize(server.port(), null)));
    assertEquals("STARTED", new JSONObject(await("onInitializeProgress")).getString("initializeStatus"));
    String session = new JSONObject(await("onInitialized")).getString("sessionID");
    assertEquals(session, rdna.getSessionID().getResult());

    RDNA.RDNAStatus<?> paused = rdna.pauseRuntime();
    assertEquals(0, paused.getErrorCode());
    await("onPauseRuntime");
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, rdna.getSessionID().getErrorCode());

    assertEquals(0, code(rdna.resumeRuntime((String) paused.getResult(), callbacks, null, null, activity)));
    await("onResumeRuntime");
    assertEquals(session, rdna.getSessionID().getResult());

    assertEquals(0, code(rdna.terminate()));
    await("onTerminate");
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, code(rdna.terminate()));
  }

  @Test
  public void aNewInstanceResumesThePausedSession() throws Exception {
    initialize(server.port(), null);
    String session = new JSONObject(await("onInitialized")).getString("sessionID");
    String state = (String) rdna.pauseRuntime().getResult();
    await("onPauseRuntime");
    // as after a restart of the app's process: the saved state goes to a new instance
    rdna = new RDNAImpl();
    assertEquals(0, code(rdna.resumeRuntime(state, callbacks, null, null, activity)));
    await("onResumeRuntime");
    assertEquals(session, rdna.getSessionID().getResult());
  }

  @Test
  public void resumeOfAnUnknownSessionReportsTheServersStatus() throws Exception {
    initialize(server.port(), null);
    await("onInitialized");
    JSONObject saved = new JSONObject((String) rdna.pauseRuntime().getResult()).put("sessionId", "gone");
    rdna.resumeRuntime(saved.toString(), callbacks, null, null, activity);
    JSONObject status = new JSONObject(await("onResumeRuntime")).getJSONObject("status");
    assertEquals(AuthServerStandIn.UNKNOWN_SESSION, status.getInt("statusCode"));
  }

  @Test
  public void refusedHealthCheckIsAnInitializeError() throws Exception {
    // app checks without an AppInsight key
    server.threatConfig = new JSONObject().put("includeAppThreats", true).toString();
    assertEquals(0, code(initialize(server.port(), null)));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue, code(await("onInitializeError")));
  }

  @Test
  public void sessionTimeoutEndsTheSession() throws Exception {
    server.close();
    server = new AuthServerStandIn(300);
    assertEquals(0, code(initialize(server.port(), null)));
    await("onInitialized");
    assertEquals("Your session has been timed out", await("onSessionTimeout"));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, rdna.getDeviceID().getErrorCode());
  }

  @Test
  public void initializeRefusals() throws Exception {
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, code(rdna.terminate()));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_NULL_CALLBACKS.intValue,
        code(rdna.Initialize("agent-1", null, "127.0.0.1", server.port(), null, null, null, null, null, null, activity)));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_PORTNUM.intValue, code(initialize(70000, null)));
    assertEquals(0, code(initialize(server.port(), null)));
    await("onInitialized");
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_RDNA_ALREADY_INITIALIZED.intValue, code(initialize(server.port(), null)));
  }

  @Test
  public void deviceSessionAndSdkInfo() throws Exception {
    initialize(server.port(), null);
    String session = new JSONObject(await("onInitialized")).getString("sessionID");
    RDNA.RDNAStatus<?> device = rdna.getDeviceID();
    RDNA.RDNAStatus<?> agent = rdna.getAgentID();
    assertEquals(0, device.getErrorCode());
    assertNotNull(device.getResult());
    assertNotNull(agent.getResult());
    assertNotEquals(device.getResult(), agent.getResult());
    assertEquals(session, rdna.getSessionID().getResult());
    RDNA.RDNAStatus<?> version = WrapperImpl.getSdkVersionStatus();
    assertEquals(0, version.getErrorCode());
    assertNotNull(version.getResult());
  }

  @Test
  public void healthCheckAsksConsentThenInitializes() throws Exception {
    server.threatConfig = AuthExample.threatConfig("REPORT", "REPORT");
    assertEquals(0, code(initialize(server.port(), null)));
    while (!await("onInitializeProgress").contains("\"systemThreatCheckStatus\":\"COMPLETED\"")) {
      // the device checks report their progress until they end
    }
    find(proceedWithThreats(), "OS Outdated");
    rdna.terminate();
  }

  @Test
  public void threatLogIsReadAndShippedOnce() throws Exception {
    server.threatConfig = AuthExample.threatConfig("REPORT", "REPORT");
    initialize(server.port(), null);
    JSONArray threats = proceedWithThreats();

    RDNA.RDNAStatus<?> logs = rdna.getSecurityThreatLogs(activity, 0, 50);
    assertEquals(0, logs.getErrorCode());
    JSONObject page = new JSONObject((String) logs.getResult());
    assertEquals(threats.length(), page.getInt("totalCount"));
    find(page.getJSONArray("threatLogs"), "OS Outdated");

    // a page past the log's end is an empty list
    JSONObject past = new JSONObject((String) rdna.getSecurityThreatLogs(activity, 99, 5).getResult());
    assertEquals(0, past.getJSONArray("threatLogs").length());

    find(new JSONArray(server.shipThreatLogs(50)), "OS Outdated");
    assertEquals(0, new JSONArray(server.shipThreatLogs(50)).length());
    rdna.terminate();
  }

  @Test
  public void deviceInfoWithLocationAndScreenCaptureProtection() throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(52.5);
    fix.setLongitude(13.4);
    shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    JSONObject actions = new JSONObject();
    for (Object label : ThreatConfig.labelsByThreat.values()) {
      actions.put((String) label, "SUPPRESSED");
    }
    server.threatConfig = new JSONObject().put("includeSystemThreats", true).put("enableBlockRemoteAccessCheck", true)
        .put("threatActions", actions).toString();
    initialize(server.port(), null);
    await("onInitialized");
    JSONObject device = new JSONObject(server.devices.take());
    assertEquals(Build.MODEL, new String(Base64.decode(device.getString("Model"), Base64.DEFAULT)));
    Activity next = Robolectric.buildActivity(Activity.class).setup().get();
    assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

    // the location tracker has its fix by the next session start
    RDNA.RDNAStatus<?> paused = rdna.pauseRuntime();
    rdna.resumeRuntime((String) paused.getResult(), callbacks, null, null, activity);
    await("onResumeRuntime");
    device = new JSONObject(server.devices.take());
    assertEquals("52.5", new String(Base64.decode(device.getString("Latitude"), Base64.DEFAULT)));
  }

  @Test
  public void wifiChangeRunsTheNetworkCheck() throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    server.threatConfig = new JSONObject().put("includeNetworkThreats", true).put("allowAsyncCheck", true)
        .put("networkCheckInterval", 3600).toString();
    initialize(server.port(), null);
    await("onInitialized");
    AuthExample.idle(1000);

    // the device joins a Wi-Fi network, and the system says so
    WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("Cafe");
    shadowOf(info).setBSSID("aa:bb:cc:00:11:22");
    shadowOf(wifi).setConnectionInfo(info);
    NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected);
    activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));

    // the network check keeps each network it sees
    for (int i = 0; i < 50 && seen("Cafe") == null; i++) {
      AuthExample.idle(100);
    }
    assertNotNull(seen("Cafe"));
  }

  private static TrustedNetwork seen(String ssid) {
    Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
    try {
      return realm.where(TrustedNetwork.class).equalTo("ssid", ssid).findFirst();
    } finally {
      realm.close();
    }
  }

  @Test
  public void monitorReportsThreatsAgainOnItsInterval() throws Exception {
    server.threatConfig = new JSONObject(AuthExample.threatConfig("REPORT", "REPORT"))
        .put("allowAsyncCheck", true).put("systemCheckInterval", 60).toString();
    initialize(server.port(), null);
    proceedWithThreats();
    // the monitor's first scan, as it starts
    find(new JSONArray(await("onUserConsentThreats")), "OS Outdated");
    // the device's clock passes the interval: the monitor scans again
    ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
    find(new JSONArray(await("onUserConsentThreats")), "OS Outdated");
    rdna.terminate();
  }

  /** A package install is rescanned; with endpoint credentials its APK is uploaded and its verdict reported once. */
  @Test
  public void installedAppIsScannedUploadedAndReportedOnce() throws Exception {
    AppInsightServer insight = new AppInsightServer();
    SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
    HttpsURLConnection.setDefaultSSLSocketFactory(insight.clientContext.getSocketFactory());
    try (S3Server s3 = new S3Server()) {
      server.threatConfig = new JSONObject(AuthExample.threatConfig("REPORT", "REPORT")).put("includeAppThreats", true)
          .put("appInsightURL", insight.url()).put("appInsightAPIKey", "api-key").put("allowAsyncCheck", true)
          .put("systemCheckInterval", 3600).put("minioEndPointURL", s3.endpoint()).put("minioAccessKey", "key")
          .put("minioSecretKey", "key").put("malwareBucketName", "malware").put("tenant", "t1").put("user", "user-1")
          .put("region", "us-east-1").toString();
      AppChecksTest.sign(shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()),
          "own signer");
      initialize(server.port(), null);
      proceedWithThreats();
      // the upload's progress is logged at debug level
      KLog.init(activity, true, false, false, true, "10MB", "a0");
      AuthExample.idle(1000);

      // a sideloaded app is installed, and AppInsight knows it as malware
      AppChecksTest.install(activity, "com.example.bad", "payload");
      String sha256 = AppInspector.computeApkSha256(activity.getPackageManager(), "com.example.bad");
      insight.setResult(sha256, "virustotal", new JSONObject().put("positives", 30).put("total", 60));
      activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));

      // AppInsight convicts the app and asks for its APK; the finished upload scans the app again, with its
      // cached verdict: three reports, each naming the app once with its hash
      for (int reports = 0; reports < 3; ) {
        String report = await("onUserConsentThreats");
        int named = report.split("\"threatName\":\"Malware App\"", -1).length - 1;
        if (named > 0) {
          assertEquals(report, 1, named);
          assertTrue(report, report.contains("com.example.bad"));
          assertEquals(sha256, find(new JSONArray(report), "Malware App").getJSONObject("appInfo").getString("appSha256"));
          reports++;
        }
      }
      String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
      byte[] uploaded = s3.objects.get("malware/t1/malware_up/127.0.0.1/user-1/" + device + "/" + sha256 + ".apk");
      String apk = activity.getPackageManager().getApplicationInfo("com.example.bad", 0).sourceDir;
      assertArrayEquals(Files.readAllBytes(Paths.get(apk)), uploaded);
      String log = new String(Files.readAllBytes(Paths.get(KLogger.GetLogFileDirectory(activity).getPath(), "_app.log")));
      assertTrue(log.contains("Upload progress for id"));
    } finally {
      rdna.terminate();
      HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
      insight.close();
    }
  }

  @Test
  public void terminatingThreatEndsTheSession() throws Exception {
    server.threatConfig = AuthExample.threatConfig("REPORT", "TERMINATE");
    assertEquals(0, code(initialize(server.port(), null)));
    find(new JSONArray(await("onTerminateWithThreats")), "OS Outdated");
  }

  @Test
  public void declinedThreatEndsTheSession() throws Exception {
    server.threatConfig = AuthExample.threatConfig("REPORT", "REPORT");
    initialize(server.port(), null);
    JSONArray threats = new JSONArray(await("onUserConsentThreats"));
    find(threats, "OS Outdated").put("shouldProceedWithThreats", false);
    rdna.takeActionOnThreats(threats.toString());
    find(new JSONArray(await("onTerminateWithThreats")), "OS Outdated");
  }

  @Test
  public void sdkLogsReachTheCaller() throws Exception {
    initialize(server.port(), RDNA.RDNALoggingLevel.RDNA_LOG_VERBOSE);
    String log = await("onSdkLogPrintRequest");
    assertTrue(log, log.startsWith("RDNA_LOG_VERBOSE connected to 127.0.0.1:" + server.port()));
  }
}
