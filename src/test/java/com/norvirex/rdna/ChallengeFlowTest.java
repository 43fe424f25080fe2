package com.norvirex.rdna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The server-driven challenge flows through RDNAImpl, against the native core and auth server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiSdkStandIn.class)
public class ChallengeFlowTest {
  private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  private AuthServerStandIn server;
  private RDNAImpl rdna;

  @Before
  public void setUp() throws Exception {
    RDNABridge.instance = null;
    Activity activity = AuthExample.activity();
    server = new AuthServerStandIn(60_000);
    server.services.put(new JSONObject().put("serviceName", "web").put("targetHNIP", "web.intranet").put("targetPort", 8443))
        .put(new JSONObject().put("serviceName", "mail").put("targetHNIP", "mail.intranet").put("targetPort", 993));
    rdna = new RDNAImpl();
    rdna.Initialize("agent-1", new AuthExample.Callbacks(activity, events::add), "127.0.0.1", server.port(), null,
        null, null, null, null, null, activity);
    await("onInitialized");
  }

  @After
  public void tearDown() throws Exception {
    rdna.terminate();
    server.close();
  }

  /** Waits for the named callback and returns its payload. */
  private JSONObject await(String name) throws Exception {
    long end = System.currentTimeMillis() + 20_000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      String event = events.poll(50, TimeUnit.MILLISECONDS);
      if (event != null && event.startsWith(name + " ")) {
        return new JSONObject(event.substring(name.length() + 1));
      }
    }
    throw new AssertionError("no " + name);
  }

  private static int status(JSONObject payload) throws Exception {
    return payload.getJSONObject("challengeResponse").getJSONObject("status").getInt("statusCode");
  }

  private static int code(String errorJson) throws Exception {
    return new JSONObject(errorJson).getInt("shortErrorCode");
  }

  /** Activation of an enrolled user on a new device, log off, then login with the password set. */
  @Test
  public void activationLoginAndLogOff() throws Exception {
    AuthServerStandIn.User user = server.addUser("alice");
    await("getUser");
    assertEquals(0, code(rdna.setUser("alice")));
    await("getActivationCode");
    rdna.resendActivationCode();
    await("getActivationCode");
    rdna.setActivationCode(user.sent);
    await("getEmailOTP");
    rdna.setEmailOTP(user.sent);
    await("getSMSOTP");
    rdna.setSMSOTP(user.sent);
    String question = await("onSelectSecretQuestionAnswer").getJSONArray("questions").getString(1);
    rdna.setSecretQuestionAnswer(new RDNA.RDNASecretQuestionAnswer[] {new RDNA.RDNASecretQuestionAnswer(question, "Lyon")},
        RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET.intValue);
    assertEquals(1, await("getPassword").getInt("challengeMode"));
    rdna.setPassword("s3cret-pass", 1);
    await("onHandleCustomChallenge");
    rdna.setCustomChallengeResponse("{\"termsAccepted\":true}");
    await("getUserConsentForLDA");
    rdna.setUserConsentForLDA(true, 1, 1);
    await("getDeviceName");
    rdna.setDeviceName("test phone");
    assertEquals("alice", await("onUserLoggedIn").getString("userID"));

    assertEquals(0, code(rdna.logOff("alice")));
    assertEquals(100, status(await("onUserLoggedOff")));
    await("getUser");
    rdna.setUser("alice");
    assertEquals(0, await("getPassword").getInt("challengeMode"));
    rdna.setPassword("s3cret-pass", 0);
    await("onUserLoggedIn");
  }

  /** Wrong answers come back as the same challenge with the server's status; Java refuses an empty user id. */
  @Test
  public void wrongAnswersAndRefusals() throws Exception {
    server.addUser("bob");
    await("getUser");
    rdna.setUser("carol");
    assertEquals(AuthServerStandIn.UNKNOWN_USER, status(await("getUser")));
    rdna.setUser("bob");
    await("getActivationCode");
    rdna.setActivationCode("not-the-code");
    JSONObject again = await("getActivationCode");
    assertEquals(AuthServerStandIn.WRONG_ANSWER, status(again));
    assertEquals(2, again.getInt("attemptsLeft"));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue, code(rdna.logOff("")));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue, code(rdna.setPassword("", 0)));
  }

  /** Activates a new user on this device with the given password; ends logged in. */
  private AuthServerStandIn.User activate(String id, String password) throws Exception {
    AuthServerStandIn.User user = server.addUser(id);
    await("getUser");
    rdna.setUser(id);
    await("getActivationCode");
    rdna.setActivationCode(user.sent);
    await("getEmailOTP");
    rdna.setEmailOTP(user.sent);
    await("getSMSOTP");
    rdna.setSMSOTP(user.sent);
    String question = await("onSelectSecretQuestionAnswer").getJSONArray("questions").getString(0);
    rdna.setSecretQuestionAnswer(new RDNA.RDNASecretQuestionAnswer[] {new RDNA.RDNASecretQuestionAnswer(question, "Hill")}, 1);
    await("getPassword");
    rdna.setPassword(password, 1);
    await("onHandleCustomChallenge");
    rdna.setCustomChallengeResponse("{\"termsAccepted\":true}");
    await("getUserConsentForLDA");
    rdna.setUserConsentForLDA(false, 1, 1);
    await("getDeviceName");
    rdna.setDeviceName(id + " phone");
    await("onUserLoggedIn");
    return user;
  }

  /** Config and challenges of a user, then the password updated through the update flow and directly. */
  @Test
  public void credentialManagement() throws Exception {
    activate("dave", "first-pass");
    rdna.getConfig("nobody");
    assertEquals(AuthServerStandIn.UNKNOWN_USER, status(await("onConfigReceived")));
    rdna.getConfig("dave");
    assertEquals(8, await("onConfigReceived").getJSONObject("config").getInt("passwordMinLength"));
    rdna.getAllChallenges("dave");
    JSONObject challenges = await("onGetAllChallengeStatus");
    assertEquals(true, challenges.getJSONArray("challenges").getJSONObject(0).getBoolean("set"));
    assertEquals(false, challenges.getJSONArray("challenges").getJSONObject(2).getBoolean("set"));
    rdna.getPostLoginChallenges("dave", "update-password");
    assertEquals("onGetPassword", await("onGetPostLoginChallenges").getJSONArray("challenges").getString(0));

    rdna.initiateUpdateFlowForCredential("Password");
    assertEquals(RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue, await("getPassword").getInt("challengeMode"));
    rdna.setPassword("second-pass", RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue);
    assertEquals(100, status(await("onUpdateCredentialResponse")));
    rdna.updatePassword("first-pass", "third-pass", 3);
    assertEquals(AuthServerStandIn.WRONG_ANSWER, status(await("onUpdateCredentialResponse")));
    rdna.updatePassword("second-pass", "short", 3);
    assertEquals(AuthServerStandIn.POLICY, status(await("onUpdateCredentialResponse")));
    rdna.updatePassword("second-pass", "third-pass", 3);
    assertEquals(100, status(await("onUpdateCredentialResponse")));

    rdna.resetAuthState();
    await("getUser");
    rdna.setUser("dave");
    await("getPassword");
    rdna.setPassword("third-pass", 0);
    await("onUserLoggedIn");
  }

  /** Three wrong passwords block the user; reset of the blocked account, forgotten password and login id. */
  @Test
  public void blockedAccountAndRecovery() throws Exception {
    AuthServerStandIn.User erin = activate("erin", "erin-pass-1");
    erin.email = "erin@example.org";
    rdna.logOff("erin");
    await("getUser");
    rdna.setUser("erin");
    for (int i = 0; i < 3; i++) {
      await("getPassword");
      rdna.setPassword("guess-" + i, 0);
    }
    assertEquals(AuthServerStandIn.ATTEMPTS_EXHAUSTED, status(await("getUser")));
    rdna.setUser("erin");
    assertEquals(AuthServerStandIn.BLOCKED, status(await("getUser")));
    rdna.resetBlockedUserAccount();
    await("getEmailOTP");
    rdna.setEmailOTP(erin.sent);
    await("getPassword");

    rdna.forgotPassword();
    await("getEmailOTP");
    rdna.setEmailOTP(erin.sent);
    assertEquals(1, await("getPassword").getInt("challengeMode"));
    rdna.setPassword("erin-pass-2", 1);
    await("onUserLoggedIn");

    rdna.forgotLoginID("email", "nobody@example.org");
    assertEquals(AuthServerStandIn.UNKNOWN_USER, status(await("onForgotLoginIDStatus")));
    rdna.forgotLoginID("email", "erin@example.org");
    assertEquals(100, status(await("onForgotLoginIDStatus")));
    assertEquals("erin", erin.sent);
  }

  /** TOTP: refused before any registration; the login registers it; the TOTP password unlocks a code the server accepts. */
  @Test
  public void totp() throws Exception {
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_NOT_INITIALIZED.intValue, code(rdna.generateTOTP("frank")));
    activate("frank", "frank-pass");
    assertEquals(0, code(await("onTOTPRegistrationStatus").toString()));
    assertEquals("[\"frank\"]", rdna.fetchRegisteredTOTPUsers().getResult());
    rdna.generateTOTP("frank");
    await("getTOTPPassword");
    rdna.setTOTPPassword("wrong-pass");
    assertEquals(AuthServerStandIn.WRONG_ANSWER, status(await("getTOTPPassword")));
    rdna.setTOTPPassword("frank-pass");
    String totp = await("onTOTPGenerated").getString("TOTP");
    assertTrue(totp, server.totpValid("frank", totp));
  }

  /** Signing asks for the password (step-up mode) and returns data signed by the server; a reset cancels it. */
  @Test
  public void transactionSigning() throws Exception {
    activate("gina", "gina-pass-1");
    int pass = RDNA.RDNAAuthenticatorType.RDNA_AUTH_PASS.intValue;
    rdna.authenticateUserAndSignData("{\"amount\":10}", 1, pass, "payment");
    assertEquals(RDNA.RDNAChallengeOpMode.RDNA_OP_STEP_UP_AUTH_AND_SIGN_DATA.intValue, await("getPassword").getInt("challengeMode"));
    rdna.resetAuthenticateUserAndSignDataState();
    assertEquals(AuthServerStandIn.CANCELLED, status(await("onAuthenticateUserAndSignData")));

    rdna.authenticateUserAndSignData("{\"amount\":20}", 1, pass, "payment");
    await("getPassword");
    rdna.setPassword("gina-pass-1", 4);
    JSONObject signed = await("onAuthenticateUserAndSignData").getJSONObject("signedData");
    java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
    verifier.initVerify(server.signingKeys().getPublic());
    verifier.update("{\"amount\":20}".getBytes("UTF-8"));
    assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(signed.getString("dataSignature"))));
    assertEquals("payment", signed.getString("reason"));
  }

  /** The device registered at activation, renamed through updateDeviceDetails with the fields it was listed with. */
  @Test
  public void registeredDevices() throws Exception {
    activate("hana", "hana-pass-1");
    rdna.getRegisteredDeviceDetails("hana");
    JSONObject device = await("onGetRegistredDeviceDetails").getJSONObject("response").getJSONArray("Permanent").getJSONObject(0);
    assertEquals("hana phone", device.getString("devName"));
    assertTrue(device.getBoolean("currentDevice"));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_DEVICE_DETAILS_EMPTY.intValue, code(rdna.updateDeviceDetails("hana", "{}")));

    JSONObject renamed = new JSONObject(device.toString()).put("devName", "hana tablet").put("status", "Update");
    rdna.updateDeviceDetails("hana", new JSONObject().put("device", new org.json.JSONArray().put(renamed)).toString());
    assertEquals(100, status(await("onUpdateDeviceDetails")));
    rdna.getRegisteredDeviceDetails("hana");
    JSONObject listed = await("onGetRegistredDeviceDetails").getJSONObject("response").getJSONArray("Permanent").getJSONObject(0);
    assertEquals("hana tablet", listed.getString("devName"));
    assertEquals(device.getString("createdTs"), listed.getString("createdTs"));
    assertEquals(device.getString("appUuid"), listed.getString("appUuid"));
  }

  /** The activation's notification, acted on with one of its actions, then found in the history. */
  @Test
  public void notifications() throws Exception {
    activate("ivan", "ivan-pass-1");
    rdna.getNotifications(10, "", 0, "", "");
    JSONObject notification = await("onGetNotifications").getJSONObject("response").getJSONArray("notifications").getJSONObject(0);
    String id = notification.getString("notification_uuid");
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue, code(rdna.updateNotification(id, "")));
    rdna.updateNotification(id, "Maybe");
    assertEquals(AuthServerStandIn.WRONG_ANSWER, status(await("onUpdateNotification")));
    rdna.updateNotification(id, "Accept");
    assertEquals(100, status(await("onUpdateNotification")));
    rdna.getNotifications(10, "", 0, "", "");
    assertEquals(0, await("onGetNotifications").getJSONObject("response").getJSONArray("notifications").length());
    rdna.getNotificationHistory(10, "", 0, "", "", "", "Reject", "", "");
    assertEquals(0, await("onGetNotificationsHistory").getJSONObject("response").getJSONArray("history").length());
    rdna.getNotificationHistory(10, "", 0, "", "", "UPDATED", "Accept", "device", "");
    JSONObject acted = await("onGetNotificationsHistory").getJSONObject("response").getJSONArray("history").getJSONObject(0);
    assertEquals(id, acted.getString("notification_uuid"));
  }

  /** The session's services started and stopped one by one and all at once; the port info as listed. */
  @Test
  public void services() throws Exception {
    await("getUser"); // the session's services come before the server asks for the user
    JSONObject web = new JSONObject((String) rdna.getServiceByServiceName("web").getResult());
    assertEquals(8443, web.getInt("targetPort"));
    assertEquals(0, code(rdna.serviceAccessStart(web.toString())));
    JSONArray byTarget = new JSONArray((String) rdna.getServiceByTargetCoordinate("web.intranet", 8443).getResult());
    JSONObject port = byTarget.getJSONObject(0).getJSONObject("portInfo");
    assertTrue(port.toString(), port.getBoolean("isStarted"));
    assertTrue(port.toString(), port.getBoolean("isLocalhostOnly"));
    assertEquals(false, port.getBoolean("isAutoStarted"));
    assertEquals(0, code(rdna.serviceAccessStop(web.toString())));
    assertEquals(0, code(rdna.serviceAccessStartAll()));
    JSONArray all = new JSONArray((String) rdna.getAllServices().getResult());
    assertEquals(2, all.length());
    assertTrue(all.getJSONObject(1).getJSONObject("portInfo").getBoolean("isStarted"));
    assertEquals(0, code(rdna.serviceAccessStopAll()));
    assertEquals(false, new JSONObject((String) rdna.getServiceByServiceName("mail").getResult())
        .getJSONObject("portInfo").getBoolean("isStarted"));
    RDNA.RDNAStatus<?> unknown = rdna.getServiceByServiceName("nope");
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_SERVICE_NAME.intValue, unknown.getErrorCode());
    assertNull(unknown.getResult());
  }

  /** openHttpConnection: the reply of a local HTTP server reaches RDNAHTTPCallbacks.onHttpResponse. */
  @Test
  public void httpThroughTheSdk() throws Exception {
    com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
        new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/echo", exchange -> {
      byte[] reply = ("got " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + " with "
          + exchange.getRequestHeaders().getFirst("X-Test")).getBytes("UTF-8");
      exchange.sendResponseHeaders(201, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    http.start();
    try {
      RDNA.RDNAHTTPRequest request = new RDNA.RDNAHTTPRequest();
      request.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/echo";
      request.method = RDNA.RDNAHTTPMethods.RDNA_HTTP_POST;
      request.headers = new java.util.HashMap<>();
      request.headers.put("X-Test", "yes");
      request.body = "hello".getBytes("UTF-8");
      BlockingQueue<RDNA.RDNAHTTPStatus> replies = new LinkedBlockingQueue<>();
      RDNA.RDNAStatus<?> sent = rdna.openHttpConnection(request, status -> replies.add(status) ? 0 : 1);
      assertEquals(0, sent.getErrorCode());
      RDNA.RDNAHTTPStatus reply = replies.poll(20, TimeUnit.SECONDS);
      assertEquals(sent.getResult(), reply.getRequestID());
      assertEquals(201, reply.getResponse().getStatusCode());
      assertEquals("got hello with yes", new String(reply.getResponse().getBody(), "UTF-8"));
      request.url = "";
      assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue, rdna.openHttpConnection(request, status -> 0).getErrorCode());
    } finally {
      http.stop(0);
    }
  }
}
