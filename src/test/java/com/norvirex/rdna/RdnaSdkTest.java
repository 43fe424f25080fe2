package com.norvirex.rdna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import launcher.AuthExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
    RDNABridge.instance = null;
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // the app's native library folder, which Robolectric leaves unset
    File lib = new File(activity.getFilesDir(), "lib");
    lib.mkdirs();
    activity.getApplicationInfo().nativeLibraryDir = lib.getPath();
    callbacks = new AuthExample.Callbacks(activity, events::add);
    server = new AuthServerStandIn(60_000);
    rdna = new RDNAImpl();
  }

  @After
  public void tearDown() throws Exception {
    server.close();
  }

  private String initialize(int port, RDNA.RDNALoggingLevel level) {
    return rdna.Initialize("agent-1", callbacks, "127.0.0.1", port, null, null, null, null, null, level, activity);
  }

  /** Waits for the named callback and returns its payload. */
  private String await(String name) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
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
    JSONArray threats = new JSONArray(await("onUserConsentThreats"));
    find(threats, "OS Outdated");
    for (int i = 0; i < threats.length(); i++) {
      threats.getJSONObject(i).put("shouldProceedWithThreats", true);
    }
    rdna.takeActionOnThreats(threats.toString());
    await("onInitialized");
    rdna.terminate();
  }

  @Test
  public void monitorReportsThreatsAgainOnItsInterval() throws Exception {
    server.threatConfig = new JSONObject(AuthExample.threatConfig("REPORT", "REPORT"))
        .put("allowAsyncCheck", true).put("systemCheckInterval", 1).toString();
    initialize(server.port(), null);
    JSONArray threats = new JSONArray(await("onUserConsentThreats"));
    for (int i = 0; i < threats.length(); i++) {
      threats.getJSONObject(i).put("shouldProceedWithThreats", true);
    }
    rdna.takeActionOnThreats(threats.toString());
    await("onInitialized");
    find(new JSONArray(await("onUserConsentThreats")), "OS Outdated");
    rdna.terminate();
  }

  @Test
  public void terminatingThreatEndsTheSession() throws Exception {
    server.threatConfig = AuthExample.threatConfig("REPORT", "TERMINATE");
    assertEquals(0, code(initialize(server.port(), null)));
    find(new JSONArray(await("onTerminateWithThreats")), "OS Outdated");
  }

  @Test
  public void sdkLogsReachTheCaller() throws Exception {
    initialize(server.port(), RDNA.RDNALoggingLevel.RDNA_LOG_VERBOSE);
    String log = await("onSdkLogPrintRequest");
    assertTrue(log, log.startsWith("RDNA_LOG_VERBOSE connected to 127.0.0.1:" + server.port()));
  }
}
