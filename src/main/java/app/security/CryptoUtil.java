package app.security;

import android.util.Base64;
import android.util.Log;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic utility.
 *
 * <p>Seals and unseals serializable objects with a key and cipher
 * obtained from {@code SecretBytes}.
 */
public abstract class CryptoUtil {

  /**
   * Checks whether the IDV executor class can be loaded.
   *
   * @return {@code true} if available
   */
  public static boolean isExecutorAvailable() {
    // Only checks that the class loads. Absence is not an error and gives false.
    boolean available;
    try {
      Class.forName("com.norvirex.rdnaidvsdk.RDNAIDVExecutor");
      available = true;
    } catch (ClassNotFoundException e) {
      LogLevel level = LogLevel.LOG_I;
      String message = e.getMessage();
      available = false;
    }
    return available;
  }

  /**
   * Returns a defensive copy of the given array, or {@code null} if input is null.
   *
   * @param original source array
   * @return copied array or {@code null}
   */
  public static Object[] copyArray(Object[] original) {
    // The clone is shallow, so the elements are shared with the original.
    if (original == null) {
      return null;
    }
    return original.clone();
  }

  /**
   * Seals a serializable object.
   *
   * @param obj object to encrypt
   * @return sealed object or {@code null} on failure
   */
  public static SealedObject encrypt(Serializable obj) {
    SealedObject sealedObject;
    try {
      // The key, key algorithm and cipher transformation all come from SecretBytes. The key is
      // Base64 without line wrapping. Decrypt must read the same three entries.
      String key = com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE13);
      byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
      SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE3));
      Cipher cipher = Cipher.getInstance(com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE11));
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
      sealedObject = new SealedObject(obj, cipher);
    } catch (Exception e) {
      LogLevel logLevel = LogLevel.LOG_I;
      String message = e.getMessage();
      Log.i("CryptoUtil", "encrypt failed: " + message, e);
      sealedObject = null;
    }
    return sealedObject;
  }

  /**
   * Unseals a sealed object.
   *
   * @param sealedObject encrypted object
   * @return decrypted string or {@code null} on failure
   */
  public static String decrypt(SealedObject sealedObject) {
    Object object;
    Throwable th;
    try {
      String key = com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE13);
      byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
      SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE3));
      Cipher cipher = Cipher.getInstance(com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE11));
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
      object = sealedObject.getObject(cipher);
    } catch (Exception e) {
      LogLevel logLevel = LogLevel.LOG_I;
      String message = e.getMessage();
      Log.i("CryptoUtil", "decrypt failed: " + message, e);
      return null;
    }
    // Any sealed content other than a String yields null. Only Strings round-trip, even though
    // encrypt accepts any Serializable.
    if (!(object instanceof String)) {
      return null;
    }
    try {
      return (String) object;
    } catch (Exception e2) {
      th = e2;
      LogLevel logLevel2 = LogLevel.LOG_I;
      String message2 = th.getMessage();
      return null;
    }
  }
}
