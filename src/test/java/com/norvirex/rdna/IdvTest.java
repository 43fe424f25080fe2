package com.norvirex.rdna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.selritix.SelriTixIdvCallback;
import com.sun.net.httpserver.HttpServer;

import launcher.AuthExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The auth SDK's identity verification through RDNAImpl, its callbacks reaching JS through SelriTixIdvCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiSdkStandIn.class)
public class IdvTest {
  private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  private AuthServerStandIn server;
  private Activity activity;
  private ReactApplicationContext reactContext;
  private RDNAImpl rdna;

  @Before
  public void setUp() throws Exception {
    RDNABridge.instance = null;
    activity = AuthExample.activity();
    server = new AuthServerStandIn(60_000);
    reactContext = new ReactApplicationContext(activity);
    rdna = new RDNAImpl();
    rdna.setIDVCallback(new SelriTixIdvCallback(reactContext));
  }

  @After
  public void tearDown() throws Exception {
    rdna.terminate();
    server.close();
  }

  /** Initializes against the auth server with the IDV settings it has been given. */
  private void initialize() throws Exception {
    rdna.Initialize("agent-1", new AuthExample.Callbacks(activity, events::add), "127.0.0.1", server.port(), null,
        null, null, null, null, null, activity);
    for (String event; (event = events.poll(5, TimeUnit.SECONDS)) != null; ) {
      if (event.startsWith("onInitialized ")) {
        return;
      }
    }
    throw new AssertionError("no onInitialized");
  }

  private static int code(String errorJson) throws Exception {
    return new JSONObject(errorJson).getInt("shortErrorCode");
  }

  /** Waits for the named event to reach JS (emitted on the main looper) and returns its data. */
  private JSONObject js(String event) throws Exception {
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String emitted = reactContext.jsEvents.poll(50, TimeUnit.MILLISECONDS);
      if (emitted != null && emitted.startsWith(event + " ")) {
        return new JSONObject(emitted.substring(event.length() + 1));
      }
    }
    throw new AssertionError("no JS event " + event);
  }

  private static long logged(String callback) {
    return ShadowLog.getLogsForTag("SelriTix").stream().filter(log -> callback.equals(log.msg)).count();
  }

  @Test
  public void configurationAndDatabaseDownload() throws Exception {
    String[] dbHeader = new String[1];
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/db/faces", exchange -> {
      dbHeader[0] = exchange.getRequestHeaders().getFirst("DB_ID");
      byte[] database = "face database".getBytes();
      exchange.sendResponseHeaders(200, database.length);
      exchange.getResponseBody().write(database);
      exchange.close();
    });
    http.start();
    try {
      server.idvSettings = new JSONObject().put("database_config", new JSONArray().put(new JSONObject()
          .put("id", "faces-1").put("type", "FACE")
          .put("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/db/faces"))).toString();
      initialize();

      assertEquals(0, code(rdna.setIDVConfig("{\"documentTypes\":[\"PASSPORT\"]}")));
      JSONObject config = new JSONObject(rdna.getIDVConfig());
      assertEquals("PASSPORT", config.getJSONObject("response").getJSONArray("documentTypes").getString(0));

      assertEquals(0, code(rdna.setIDVDatabaseID("faces-1")));
      for (int i = 0; i < 50 && logged("onDatabaseDownloadProgress") < 2; i++) {
        Thread.sleep(100);
      }
      assertEquals(2, logged("onDatabaseDownloadProgress"));
      assertEquals("faces-1", dbHeader[0]);
      assertEquals("faces-1", new JSONObject(rdna.getIDVDatabaseID()).getJSONArray("response").getString(0));
      assertEquals(RDNA.RDNAErrorID.RDNA_ERR_IDV_INVALID_DATABASE_CONFIG.intValue, code(rdna.setIDVDatabaseID("unknown")));
    } finally {
      http.stop(0);
    }
  }

  @Test
  public void additionalDocumentScan() throws Exception {
    initialize();
    assertEquals(0, code(rdna.initiateIDVAdditionalDocumentScan("address proof")));
    RDNA.RDNAIDVWorkflow workflow =
        RDNA.RDNAIDVWorkflow.values()[js("getIDVDocumentScanProcessStartConfirmation").getInt("idvWorkflowMode")];
    assertEquals(RDNA.RDNAIDVWorkflow.RDNA_IDV_WORKFLOW_ADDITIONAL_DOC_SCAN, workflow);
    assertEquals(0, code(rdna.setIDVDocumentScanProcessStartConfirmation(true, workflow)));
    JSONObject details = js("getIDVConfirmDocumentDetails");
    assertEquals(workflow.intValue, details.getInt("challengeMode"));
    assertEquals(0, code(rdna.setIDVConfirmDocumentDetails(true, details.getInt("challengeMode"))));
    JSONObject result = js("onIDVAdditionalDocumentScan");
    assertEquals(0, result.getJSONObject("error").getInt("shortErrorCode"));
    assertEquals(new JSONObject(details.getString("response")).toString(),
        new JSONObject(result.getString("documentData")).toString());
  }

  @Test
  public void activatedCustomerKyc() throws Exception {
    initialize();
    assertEquals(0, code(rdna.initiateActivatedCustomerKYC("annual review")));
    RDNA.RDNAIDVWorkflow workflow =
        RDNA.RDNAIDVWorkflow.values()[js("getIDVDocumentScanProcessStartConfirmation").getInt("idvWorkflowMode")];
    assertEquals(RDNA.RDNAIDVWorkflow.RDNA_IDV_WORKFLOW_KYC, workflow);
    rdna.setIDVDocumentScanProcessStartConfirmation(true, workflow);
    rdna.setIDVConfirmDocumentDetails(true, js("getIDVConfirmDocumentDetails").getInt("challengeMode"));
    assertEquals(workflow.intValue, js("getIDVSelfieProcessStartConfirmation").getInt("idvWorkflowMode"));
    assertEquals(0, code(rdna.setIDVSelfieProcessStartConfirmation(true, false, workflow)));
    JSONObject selfie = js("getIDVSelfieConfirmation");
    assertEquals("front", new JSONObject(selfie.getString("response")).getString("camera"));
    assertEquals(0, code(rdna.setIDVSelfieConfirmation(selfie.getString("response"), selfie.getInt("challengeMode"))));
    JSONObject kyc = js("onIDVActivatedCustomerKYCResponse");
    assertEquals(0, kyc.getJSONObject("error").getInt("shortErrorCode"));
    assertEquals(100, kyc.getJSONObject("status").getInt("statusCode"));
  }

  /** A KYC declined at the document scan reaches JS as its formatted error: cancelled by the user (6). */
  @Test
  public void declinedActivatedCustomerKyc() throws Exception {
    initialize();
    rdna.initiateActivatedCustomerKYC("annual review");
    RDNA.RDNAIDVWorkflow workflow =
        RDNA.RDNAIDVWorkflow.values()[js("getIDVDocumentScanProcessStartConfirmation").getInt("idvWorkflowMode")];
    rdna.setIDVDocumentScanProcessStartConfirmation(false, workflow);
    JSONObject kyc = js("onIDVActivatedCustomerKYCResponse");
    assertEquals(6, kyc.getJSONObject("error").getInt("shortErrorCode"));
    assertEquals(100, kyc.getJSONObject("status").getInt("statusCode"));
  }

  /** A selfie confirmed while no KYC runs reaches JS as the KYC's error. */
  @Test
  public void selfieConfirmationWithoutAKyc() throws Exception {
    initialize();
    rdna.setIDVSelfieConfirmation("{}", RDNA.RDNAChallengeOpMode.RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN.intValue);
    JSONObject kyc = js("onIDVActivatedCustomerKYCResponse");
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_IDV_PROCESS_FAILED.intValue, kyc.getJSONObject("error").getInt("longErrorCode"));
  }

  @Test
  public void agentKyc() throws Exception {
    initialize();
    assertEquals(0, code(rdna.initiateAgentKYCforUser("customer-7", "branch visit")));
    RDNA.RDNAIDVWorkflow workflow =
        RDNA.RDNAIDVWorkflow.values()[js("getIDVDocumentScanProcessStartConfirmation").getInt("idvWorkflowMode")];
    assertEquals(RDNA.RDNAIDVWorkflow.RDNA_IDV_WORKFLOW_AGENT_KYC, workflow);
    rdna.setIDVDocumentScanProcessStartConfirmation(true, workflow);
    rdna.setIDVConfirmDocumentDetails(true, js("getIDVConfirmDocumentDetails").getInt("challengeMode"));
    js("getIDVSelfieProcessStartConfirmation");
    rdna.setIDVSelfieProcessStartConfirmation(true, true, workflow);
    JSONObject selfie = js("getIDVSelfieConfirmation");
    rdna.setIDVSelfieConfirmation(selfie.getString("response"), selfie.getInt("challengeMode"));
    JSONObject kyc = js("onIDVAgentKYCResponse");
    assertEquals(0, kyc.getJSONObject("error").getInt("shortErrorCode"));
    assertEquals(RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue,
        kyc.getInt("challengeMode"));
  }

  @Test
  public void biometricOptInServerAuthenticationAndOptOut() throws Exception {
    initialize();
    int none = RDNA.RDNAChallengeOpMode.RDNA_OP_MODE_NONE.intValue;
    assertEquals(0, code(rdna.initiateIDVServerBiometricAuthentication("payment", none)));
    JSONObject refused = js("onIDVServerBiometricAuthenticationResult");
    assertEquals(400, refused.getJSONObject("status").getInt("statusCode"));

    assertEquals(0, code(rdna.initiateIDVBiometricOptIn()));
    JSONObject consent = js("getIDVBiometricOptInConsent");
    assertEquals(0, code(rdna.setIDVBiometricOptInConsent(true, consent.getInt("challengeMode"))));
    assertEquals(0, js("onIDVBiometricOptInStatus").getJSONObject("error").getInt("shortErrorCode"));
    assertEquals(0, code(rdna.checkIDVUserBiometricTemplateStatus()));
    assertTrue(js("onIDVCheckUserBiometricTemplateStatus").getBoolean("isTemplateAvailable"));
    rdna.initiateIDVServerBiometricAuthentication("payment", none);
    assertEquals(100, js("onIDVServerBiometricAuthenticationResult").getJSONObject("status").getInt("statusCode"));

    assertEquals(0, code(rdna.initiateIDVBiometricOptOut()));
    assertEquals(100, js("onIDVBiometricOptOutStatus").getJSONObject("status").getInt("statusCode"));
    rdna.checkIDVUserBiometricTemplateStatus();
    assertFalse(js("onIDVCheckUserBiometricTemplateStatus").getBoolean("isTemplateAvailable"));
  }

  /** A declined palm scan is reported as cancelled by the user (6); an accepted one with its palm. */
  @Test
  public void palmVeinVerification() throws Exception {
    initialize();
    assertEquals(0, code(rdna.initiatePalmVeinBiometricVerification()));
    JSONObject start = js("getIDVPalmVeinBiometricProcessStartConfirmation");
    RDNA.RDNAIDVWorkflow workflow = RDNA.RDNAIDVWorkflow.values()[start.getInt("idvWorkflowMode")];
    RDNA.RDNAIDVPalmTypes right = RDNA.RDNAIDVPalmTypes.values()[start.getJSONArray("palmTypes").getInt(1)];
    assertEquals(RDNA.RDNAIDVPalmTypes.RDNA_IDV_PALM_RIGHT, right);
    rdna.setIDVPalmVeinBiometricProcessStartConfirmation(false, workflow, right);
    JSONObject declined = js("onIDVPalmVeinBiometricVerifyResponse").getJSONObject("error");
    assertEquals(6, declined.getInt("shortErrorCode"));
    assertEquals("RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER", declined.getString("errorString"));
    assertEquals(0, code(rdna.setIDVPalmVeinBiometricProcessStartConfirmation(true, workflow, right)));
    JSONObject verified = js("onIDVPalmVeinBiometricVerifyResponse");
    assertEquals(0, verified.getJSONObject("error").getInt("shortErrorCode"));
    assertEquals(right.intVal, new JSONObject(verified.getString("response")).getInt("palmType"));
  }
}
