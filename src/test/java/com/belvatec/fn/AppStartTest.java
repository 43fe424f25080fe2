package com.belvatec.fn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import android.telephony.SmsManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  private static final String KEY = Base64.encodeToString(new byte[16], Base64.NO_WRAP);

  private MainActivity activity;
  private ReactInstanceManager bridge;

  /** What a JS caller's Promise gets. */
  static class Result implements Promise {
    Object value;
    String code;

    @Override
    public void resolve(Object value) {
      this.value = value;
    }

    @Override
    public void reject(String code, Throwable throwable) {
      this.code = code;
    }
  }

  @Before
  public void startApp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    bridge = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  private Result call(String module, String method, Object... args) throws Exception {
    Result result = new Result();
    bridge.callNativeMethod(module, method, Arrays.asList(args), result);
    return result;
  }

  private static boolean logged(String tag, String text) {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
  }

  @Test
  public void appStartsItsSdksAndAsksForItsPermissions() {
    assertSame(activity, MainActivity.mainActivity);
    assertTrue(logged("MoEngage", "YOUR_MOENGAGE_APP_ID"));
    assertTrue(logged("AppDynamics", Splunkbasenewprod.CURL));
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(112, request.requestCode);
    assertTrue(Arrays.asList(request.requestedPermissions).containsAll(List.of(
        Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SEND_SMS)));
  }

  @Test
  public void encryptModuleRoundTripsThroughTheBridge() throws Exception {
    JSONObject sealed = new JSONObject((String) call("EncryptModule", "encryptUrl", "hello", KEY).value);
    String iv = sealed.getString("encodedIvParameterSpec");
    assertEquals("hello", call("EncryptModule", "decryptData", sealed.getString("encryptedText"), KEY, iv).value);
    assertEquals(sealed.getString("encryptedText"),
        call("EncryptModule", "encryptDataWithExistingIV", "hello", KEY, iv).value);
  }

  @Test
  public void encryptDataWrapsItsKeyForTheRsaKeyHolder() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair pair = generator.generateKeyPair();
    String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    JSONObject sealed = new JSONObject((String) call("EncryptModule", "encryptData", "secret", publicKey).value);

    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
    byte[] key = rsa.doFinal(org.apache.commons.codec.binary.Hex.decodeHex(sealed.getString("encryptedSymm")));
    String keyText = Base64.encodeToString(key, Base64.DEFAULT);
    assertEquals(sealed.getString("encodedSymm"), keyText);
    assertEquals("secret", call("EncryptModule", "decryptData", sealed.getString("encryptedText"), keyText,
        sealed.getString("encodedIvParameterSpec")).value);
  }

  @Test
  public void encryptModuleRejectsWhatItCannotUse() throws Exception {
    String shortKey = Base64.encodeToString(new byte[5], Base64.NO_WRAP);
    assertEquals("Error in encrypting Data", call("EncryptModule", "encryptUrl", "hello", shortKey).code);
    assertEquals("Error in encrypting Data", call("EncryptModule", "encryptData", "hello", KEY).code);
    assertEquals("Error in decrypting Data", call("EncryptModule", "decryptData", "00ff", KEY, KEY).code);
  }

  @Test
  public void smsModuleSendsAndReportsItsStatus() throws Exception {
    assertEquals(true, call("SmsModule", "sendSms", "5550100", "code 1234").value);
    ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    assertEquals("5550100", sent.getDestinationAddress());
    assertEquals("code 1234", sent.getText());
    assertTrue(MainActivity.messagestatus);

    Result failed = call("SmsModule", "sendSms", "", "code 1234");
    assertNull(failed.value);
    assertEquals("Error in sending SMS", failed.code);
    assertFalse(MainActivity.messagestatus);
  }
}
