/*
 * Exposes AES and RSA routines to React Native JavaScript through promise-based bridge methods.
 * Each method decodes its Base64 or hex inputs, runs an AES/CBC/PKCS5 cipher and resolves hex
 * ciphertext, a JSON string or plain text, rejecting the promise with the caught exception on
 * failure. encryptData makes a fresh random AES key and IV, then wraps the key with a
 * caller-supplied RSA public key parsed by deFormatPublicKey. decryptData takes the hex output of
 * encryptUrl or encryptDataWithExistingIV back to text, given the same Base64 key and IV.
 */
package com.belvatec.fn;

import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptModule extends ReactContextBaseJavaModule {
  private final static String X509_PEM_HEADER = "-----BEGIN PUBLIC KEY-----";
  private final static String X509_PEM_FOOTER = "-----END PUBLIC KEY-----";

  private static int frameIndex = 1;

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private static int stackFrames;

  static {
    // Starts at (1 + 5) % 128 = 6; every later write to either counter is also reduced modulo 128
    // from non-negative sums, so both stay in 0 to 127.
    stackFrames = (frameIndex + 5) % 128;
  }

  /**
   * Package-private, so only code in this package, such as MyAppPackage.createNativeModules, can
   * create the module.
   */
  EncryptModule(ReactApplicationContext context) {
    super(context);
  }

  /**
   * JavaScript looks the module up under this returned name, so changing it breaks every call site
   * on the JS side.
   */
  @Override
  public String getName() {
    int i = stackFrames + 93;
    frameIndex = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
    return "EncryptModule";
  }

  /**
   * Function to generate new byte set
   * for salt & IVParameterSpec
   */

  public byte[] generateNewByteSet() {
    int i = 2 % 2;
    // Sixteen bytes is the AES block size that a CBC IV must have and also a valid AES-128 key
    // length, so the same helper supplies both.
    SecureRandom random = new SecureRandom();
    byte bytes[] = new byte[16];
    random.nextBytes(bytes);
    int i2 = frameIndex + 3;
    stackFrames = i2 % 128;
    return bytes;
  }

  /**
   * The salt argument is really the Base64 AES key; it must decode to 16, 24 or 32 bytes, or
   * cipher.init throws and the promise is rejected.
   */
  @ReactMethod
  public void encryptUrl(String value, String salt, Promise promise) {
    int i = 2 % 2;
    try {
      // Generate new byte set
      byte ivByte[] = generateNewByteSet();
      IvParameterSpec iv = new IvParameterSpec(ivByte);
      byte[] saltByte = Base64.decode(salt, Base64.DEFAULT);

      //Encrypt
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      SecretKeySpec skeySpec = new SecretKeySpec(saltByte, "AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
      // getBytes uses the platform default charset, UTF-8 on Android, and decryptData rebuilds
      // text the same way.
      byte[] encrypted = cipher.doFinal(value.getBytes());
      // The ciphertext is hex, not Base64: a 5-byte input pads to one 16-byte block and yields 32
      // hex characters.
      String encryptBase64 = new String(Hex.encodeHex(encrypted));

      //Building parameter
      String encodedIvParameterSpec = Base64.encodeToString(ivByte, Base64.DEFAULT);

      // The IV is random on each call, so it has to travel with the ciphertext; the JSON string
      // carries both.
      JSONObject resJson = new JSONObject();
      try {
        resJson.put("encryptedText", encryptBase64);
        resJson.put("encodedIvParameterSpec", encodedIvParameterSpec);

        promise.resolve(resJson.toString());

      } catch (JSONException e) {
        promise.reject("Error in encrypting Data", e);
        return;
      }
    } catch (Exception e) {
      // Bad Base64, a wrong key length or a cipher failure all land here and reject with the same
      // message; the inner catch covers only the JSON step.
      promise.reject("Error in encrypting Data", e);
      return;
    }
    int i2 = stackFrames + 71;
    frameIndex = i2 % 128;
    if ((i2 % 2 == 0)) {
      String str = null;
      str.hashCode();
      throw null;
    }
  }

  /**
   * Hybrid scheme: the data is sealed with a fresh AES-128 key, and that key is then sealed with
   * the caller's RSA public key.
   */
  @ReactMethod
  public void encryptData(String value, String pkey, Promise promise) {
    int i = 2 % 2;
    Log.d("encrypting>", "rsapubkey>>>" + pkey);
    try {

      // Generate new byte set
      byte ivByte[] = generateNewByteSet();
      // A second random array becomes the AES key, so each call uses a new key as well as a new
      // IV.
      byte saltByte[] = generateNewByteSet();
      IvParameterSpec iv = new IvParameterSpec(ivByte);


      //Encrypt
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      SecretKeySpec skeySpec = new SecretKeySpec(saltByte, "AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
      byte[] encrypted = cipher.doFinal(value.getBytes());
      String encodedText = new String(Hex.encodeHex(encrypted));

      // RSA Encrypt

      PublicKey key = deFormatPublicKey(pkey);

      // PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes, for example
      // 256 − 11 = 245 bytes for RSA-2048, which the 16-byte key fits easily.
      Cipher cipher2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher2.init(Cipher.ENCRYPT_MODE, key);
      byte encrypted2[] = cipher2.doFinal(saltByte);
      String encryptSymm = new String(Hex.encodeHex(encrypted2));

      String encodedIvParameterSpec = Base64.encodeToString(ivByte, Base64.DEFAULT);
      // encodedSymm holds the raw AES key in Base64, the form that decryptData and
      // encryptDataWithExistingIV accept as their key argument.
      String encodedSymm = Base64.encodeToString(saltByte, Base64.DEFAULT);




      JSONObject resJson = new JSONObject();
      try {
        resJson.put("encryptedText", encodedText);
        resJson.put("encryptedSymm", encryptSymm);
        resJson.put("encodedIvParameterSpec", encodedIvParameterSpec);
        resJson.put("encodedSymm", encodedSymm);

        promise.resolve(resJson.toString());

      } catch (JSONException e) {
        promise.reject("Error in encrypting Data", e);
        return;
      }
    } catch (Exception e) {
      promise.reject("Error in encrypting Data", e);
      return;
    }
    stackFrames = (frameIndex + 45) % 128;
    int i2 = frameIndex + 45;
    if ((i2 % 2 != 0)) {
      String str = null;
      str.hashCode();
      throw null;
    }
  }

  /**
   * value is hex ciphertext, saltStr the Base64 key and ivStr the Base64 IV that produced it.
   */
  @ReactMethod
  public void decryptData(String value, String saltStr, String ivStr, Promise promise) {

    int i = 2 % 2;
    try {

      byte[] saltByte = Base64.decode(saltStr, Base64.DEFAULT);

      byte[] ivByte = Base64.decode(ivStr, Base64.DEFAULT);
      IvParameterSpec iv = new IvParameterSpec(ivByte);


      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

      SecretKeySpec skeySpec = new SecretKeySpec(saltByte, "AES");
      // A wrong key is likely to fail the padding check in doFinal and reject the promise, while a
      // wrong IV only garbles the first 16 bytes of the result.
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

      // decodeHex throws on an odd length or non-hex characters, and the outer catch turns that
      // into a rejection.
      byte[] encryted = Hex.decodeHex(value.toCharArray());
      byte[] decrypted = cipher.doFinal(encryted);
      String decryptedBase64 = new String(decrypted);

      promise.resolve(decryptedBase64);
    } catch (Exception e) {
      promise.reject("Error in decrypting Data", e);
      return;
    }
    int i2 = stackFrames + 21;
    frameIndex = i2 % 128;
    if ((i2 % 2 == 0)) {
      int i3 = 40 / 0;
    }
  }

  /**
   * Same AES step as encryptUrl but with a caller-supplied IV and only the hex string resolved;
   * the same key, IV and input give the same output on every call.
   */
  @ReactMethod
  public void encryptDataWithExistingIV(String value, String salt, String ivStr, Promise promise) {
    int i = 2 % 2;
    try {
      byte[] saltByte = Base64.decode(salt, Base64.DEFAULT);

      byte[] ivByte = Base64.decode(ivStr, Base64.DEFAULT);
      IvParameterSpec iv = new IvParameterSpec(ivByte);

      //Encrypt
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      SecretKeySpec skeySpec = new SecretKeySpec(saltByte, "AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
      byte[] encrypted = cipher.doFinal(value.getBytes());
      String encryptBase64 = new String(Hex.encodeHex(encrypted));

      promise.resolve(encryptBase64);

    } catch (Exception e) {
      promise.reject("Error in encrypting Data", e);
      return;
    }
    int i2 = stackFrames + 77;
    frameIndex = i2 % 128;
    if (i2 % 2 == 0) {
      String str = null;
      str.hashCode();
      throw null;
    }
  }

  /**
   * Function to decode RSA public key
   */

  public static PublicKey deFormatPublicKey(String key) throws Exception {
    // Expects the Base64 of a DER X.509 RSA public key; bad Base64 or a non-RSA key throws, and
    // encryptData turns that into a rejection.
    int i = 2 % 2;
    byte[] decoded = Base64.decode(key, Base64.DEFAULT);
    X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
    KeyFactory kf = KeyFactory.getInstance("RSA");
    PublicKey pk = kf.generatePublic(spec);
    int i2 = frameIndex + 77;
    stackFrames = i2 % 128;
    return pk;
  }
}
