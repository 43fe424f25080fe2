package com.norvirex.rdna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;

import launcher.AuthExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Local authentication and payload crypto through RDNAImpl, as the auth SDK's example runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiSdkStandIn.class)
public class LocalAuthTest {
  private static final int FINGERPRINT = RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.intValue;
  private static final int PATTERN = RDNA.RDNALDACapabilities.RDNA_LDA_PATTERN.intValue;
  private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  private AuthServerStandIn server;
  private RDNAImpl rdna;

  @Before
  public void setUp() throws Exception {
    RDNABridge.instance = null;
    Activity activity = AuthExample.activity();
    ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
    server = new AuthServerStandIn(60_000);
    rdna = new RDNAImpl();
    rdna.Initialize("agent-1", new AuthExample.Callbacks(activity, events::add), "127.0.0.1", server.port(),
        "AES/CBC/PKCS5Padding", "salt-1", null, null, null, RDNA.RDNALoggingLevel.RDNA_LOG_VERBOSE, activity);
    await("onInitialized");
  }

  @After
  public void tearDown() throws Exception {
    rdna.terminate();
    server.close();
  }

  private String await(String name) throws InterruptedException {
    for (String event; (event = events.poll(5, TimeUnit.SECONDS)) != null; ) {
      if (event.startsWith(name + " ")) {
        return event.substring(name.length() + 1);
      }
    }
    throw new AssertionError("no " + name);
  }

  /** Asks to enable or disable a mode and shows what the SDK puts on screen for it. */
  private void manage(boolean enable, int mode) throws Exception {
    assertEquals(0, new JSONObject(rdna.manageDeviceAuthenticationModes(enable, mode)).getInt("shortErrorCode"));
    AuthExample.settle();
  }

  /** The error of the next onDeviceAuthManagementStatus. */
  private int managementError() throws Exception {
    return new JSONObject(await("onDeviceAuthManagementStatus")).getJSONObject("error").getInt("shortErrorCode");
  }

  private boolean configured(int mode) throws Exception {
    JSONArray modes = new JSONObject((String) rdna.getDeviceAuthenticationDetails().getResult()).getJSONArray("authModes");
    for (int i = 0; i < modes.length(); i++) {
      if (modes.getJSONObject(i).getInt("authenticationType") == mode) {
        return modes.getJSONObject(i).getBoolean("isConfigured");
      }
    }
    throw new AssertionError("no mode " + mode);
  }

  /** Logs in a user the server knows on this device; the login registers the user's TOTP seed. */
  private void logIn(String id, String password) throws Exception {
    AuthServerStandIn.User user = server.addUser(id);
    user.password = password;
    user.deviceName = "phone";
    await("getUser");
    rdna.setUser(id);
    await("getPassword");
    rdna.setPassword(password, 0);
    await("onTOTPRegistrationStatus");
  }

  private static String text(int id) {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
  }

  /** The TOTP after a biometric success is the logged-in user's, from the seed the login registered. */
  @Test
  public void biometricPromptOutcomesReachTheCore() throws Exception {
    logIn("frank", "frank-pass");
    manage(true, FINGERPRINT);
    assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    AuthExample.answerBiometric("success");
    AuthExample.settle();
    JSONObject enabled = new JSONObject(await("onDeviceAuthManagementStatus"));
    assertEquals(0, enabled.getJSONObject("error").getInt("shortErrorCode"));
    assertEquals("frank", enabled.getString("userID"));
    assertTrue(configured(FINGERPRINT));
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue,
        new JSONObject(rdna.generateTOTP("nobody")).getInt("shortErrorCode"));
    assertEquals(0, new JSONObject(rdna.generateTOTP("frank")).getInt("shortErrorCode"));
    AuthExample.settle();
    AuthExample.answerBiometric("success");
    AuthExample.settle();
    String totp = new JSONObject(await("onTOTPGenerated")).getString("TOTP");
    assertTrue(totp, server.totpValid("frank", totp));

    manage(false, FINGERPRINT);
    AuthExample.answerBiometric("lockout");
    AuthExample.settle();
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT.intValue, managementError());
    manage(false, FINGERPRINT);
    AuthExample.answerBiometric("cancel");
    AuthExample.settle();
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.intValue, managementError());
    manage(false, FINGERPRINT);
    AuthExample.answerBiometric("failure");
    AuthExample.settle();
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_SYSTEM.intValue, managementError());
    assertTrue(configured(FINGERPRINT));
  }

  @Test
  public void patternIsSetVerifiedWithAttemptsClosedAndUpdated() throws Exception {
    manage(true, PATTERN);
    assertEquals("Set Pattern", text(R.id.txt_pattern));
    AuthExample.drawPattern("1235");
    assertEquals("Confirm Pattern", text(R.id.txt_pattern));
    AuthExample.drawPattern("1236");
    assertEquals("Set Pattern", text(R.id.txt_pattern));
    AuthExample.drawPattern("1235");
    AuthExample.drawPattern("1235");
    AuthExample.settle();
    assertEquals(0, managementError());
    assertTrue(configured(PATTERN));

    manage(false, PATTERN);
    assertEquals("Attempts left: 3", text(R.id.txt_attempts_left));
    Dialog first = ShadowDialog.getLatestDialog();
    AuthExample.drawPattern("147");
    AuthExample.settle();
    assertFalse(first.isShowing());
    assertEquals("Invalid pattern provided, please try again.", ShadowToast.getTextOfLatestToast());
    assertEquals("Attempts left: 2", text(R.id.txt_attempts_left));
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_LDA_PATTERN_CANCELLED_BY_USER.intValue, managementError());
    assertTrue(configured(PATTERN));

    assertEquals(0, new JSONObject(rdna.initiateUpdateFlowForCredential("Pattern")).getInt("shortErrorCode"));
    AuthExample.settle();
    assertEquals("Provide Current Pattern", text(R.id.txt_pattern));
    AuthExample.drawPattern("1235");
    AuthExample.drawPattern("987");
    AuthExample.drawPattern("987");
    assertEquals(0, new JSONObject(await("onUpdateCredentialResponse")).getJSONObject("error").getInt("shortErrorCode"));

    manage(false, PATTERN);
    AuthExample.drawPattern("987");
    assertEquals(0, managementError());
    assertFalse(configured(PATTERN));
  }

  /** The SDK log line the core stand-in writes for a storage up-call's answer. */
  private String storageAnswer(String upCall) throws Exception {
    for (String log; ; ) {
      log = await("onSdkLogPrintRequest");
      if (log.startsWith("RDNA_LOG_VERBOSE storage " + upCall + ": ")) {
        return log.substring(("RDNA_LOG_VERBOSE storage " + upCall + ": ").length());
      }
    }
  }

  @Test
  public void storageUpCallsReachSecureStoreAndStopAtTheSecretTable() throws Exception {
    logIn("frank", "frank-pass");
    manage(true, FINGERPRINT);
    AuthExample.answerBiometric("success");
    AuthExample.settle();
    assertEquals("java.lang.IllegalArgumentException: missing provider", storageAnswer("onStoreData"));
    assertEquals("1", storageAnswer("onStorePrivateKey"));
    rdna.generateTOTP("frank");
    assertEquals("null", storageAnswer("onFetch_crdata"));
    assertEquals("1", storageAnswer("onStore_crdata"));
    rdna.getDeviceAuthenticationDetails();
    assertEquals("java.lang.IllegalArgumentException: missing provider", storageAnswer("onFetchData"));
  }

  @Test
  public void payloadsRoundTripUnderTheDefaultCipher() throws Exception {
    assertEquals("AES/CBC/PKCS5Padding", rdna.getDefaultCipherSpec().getResult());
    assertArrayEquals("salt-1".getBytes(StandardCharsets.UTF_8), (byte[]) rdna.getDefaultCipherSalt().getResult());
    byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
    RDNA.RDNAStatus<?> sealed = rdna.encryptDataPacket(1, null, null, data);
    assertEquals(0, sealed.getErrorCode());
    assertFalse(new String((byte[]) sealed.getResult(), StandardCharsets.ISO_8859_1).contains("payload"));
    assertArrayEquals(data, (byte[]) rdna.decryptDataPacket(1, null, null, (byte[]) sealed.getResult()).getResult());

    RDNA.RDNAStatus<?> request = rdna.encryptHttpRequest(2, "AES/CFB/NoPadding", "salt-2".getBytes(), "{\"a\":1}");
    assertEquals("{\"a\":1}", rdna.decryptHttpResponse(2, "AES/CFB/NoPadding", "salt-2".getBytes(),
        (String) request.getResult()).getResult());
  }

  @Test
  public void payloadCryptoRefusesEmptyDataAndScopeZero() {
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_CIPHERTEXT_EMPTY.intValue, rdna.encryptDataPacket(1, null, null, new byte[0]).getErrorCode());
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue, rdna.encryptDataPacket(0, null, null, new byte[1]).getErrorCode());
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_REQUEST.intValue, rdna.encryptHttpRequest(1, null, null, " ").getErrorCode());
    assertEquals(RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_RESPONSE.intValue, rdna.decryptHttpResponse(1, null, null, null).getErrorCode());
  }
}
