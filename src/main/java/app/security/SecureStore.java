/*
 * Keeps string values in the app's private SharedPreferences in one of three forms: plain text,
 * RSA-encrypted with a keystore key pair, or encrypted with a random per-entry symmetric key that
 * is itself RSA-wrapped. The constructor derives the key alias from the package name, creates the
 * RSA pair if it is absent, and records whether the key sits in secure hardware. putEncrypted and
 * putSecret write through encryptRsa. readSecret unwraps the symmetric-key ID stored under key +
 * ":crk", and getSecret rederives the key from that ID to decrypt the value. Keystore, cipher and
 * digest names come from SecretBytes configuration entries.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.norvirex.rdna.SecretBytes;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureStore {
    public final Context context;
    /**
     * Set by the constructor from the hardware check of the key pair; false if that check throws a
     * checked exception.
     */
    public boolean secureHardware;
    public final String keyAlias;
    public final String prefsName;
    /**
     * Stays -1 until isHardwareBacked reads an existing key's level on Android S or later, and
     * generateKeyPair requests StrongBox only when it equals SECURITY_LEVEL_STRONGBOX.
     */
    public int securityLevel = -1;

    public SecureStore(Context context) {
        LogLevel logLevel = LogLevel.LOG_I;
        this.context = context;
        // The alias is the package name followed by a configured suffix, and both encryptRsa and
        // decryptRsa use it.
        this.keyAlias = context.getPackageName() + SecretBytes.readString(ConfigKey.VALUE0);
        this.prefsName = context.getPackageName();
        try {
            // On first run this also creates the key pair; only checked exceptions are caught, so
            // a RuntimeException from key generation escapes the constructor.
            this.secureHardware = isHardwareBacked(keyAlias);
        }catch(NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeySpecException e) {
            this.secureHardware = false;
        }
        logLevel = LogLevel.LOG_I;
    }

    /**
     * Reports whether the keystore holds a key under alias, and treats any keystore or lookup
     * error as absent.
     */
    public static boolean keyExists(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
            keyStore.load(null);
            if (keyStore.getKey(alias, null) != null)
                return true;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
        }

        return false;
    }

    /**
     * When alias is missing, creates the pair and returns whether the new key is in secure
     * hardware; otherwise it inspects the existing private key.
     */
    public final boolean isHardwareBacked(String alias)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        boolean aliasExists = false;
        try {
            KeyStore keyStore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
            keyStore.load(null);
            LogLevel logLevel = LogLevel.LOG_I;
            keyStore.containsAlias(alias);
            // If the keystore cannot be opened, aliasExists stays false and a new pair is
            // generated.
            aliasExists = keyStore.containsAlias(alias);
        } catch (Exception e) {
        }
        if (!aliasExists) {
            // Generate the key pair without requiring user authentication
            return generateKeyPair(alias, false);
        }
        boolean hardwareBacked = false;
        try {
            LogLevel logLevel = LogLevel.LOG_I;
            // The key is looked up under the keyAlias field, not the alias argument.
            Key privateKey = getPrivateKey(keyAlias);
            // A null key gives an empty algorithm name, so KeyFactory throws and the method
            // returns false.
            String algorithm = privateKey == null ? "" : privateKey.getAlgorithm();
            KeyFactory keyFact = KeyFactory.getInstance(algorithm, SecretBytes.readString(ConfigKey.VALUE1));
            KeyInfo keyInfo = keyFact.getKeySpec(privateKey, KeyInfo.class);
            // From Android S the level is recorded and counts as hardware only for a trusted
            // environment or StrongBox; earlier releases use isInsideSecureHardware.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                securityLevel = keyInfo.getSecurityLevel();
                hardwareBacked = (securityLevel == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT) || (securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX);
            } else {
                hardwareBacked = keyInfo.isInsideSecureHardware();
            }
        } catch (Exception e) {
        }
        return hardwareBacked;
    }

    /**
     * Stores value RSA-encrypted under key and returns false if encryption or storage fails;
     * apply() writes asynchronously.
     */
    public final boolean putEncrypted(String key, String value) {
        LogLevel logLevel;
        try {
            logLevel = LogLevel.LOG_I;
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            // getString throws ClassCastException if key holds a non-string preference, and the
            // catch turns that into false.
            if (!pref.getString(key, "").isEmpty()) {
                edit.remove(key);
            }
            edit.putString(key, encryptRsa(value));
            edit.apply();
            return true;
        } catch (Exception e) {
            logLevel = LogLevel.LOG_I;
            Throwable cause = e.getCause();
            Objects.toString(cause);
            return false;
        }
    }

    /**
     * Writes two entries: key + ":crk" holds a fresh random ID encrypted with RSA, and key holds
     * value encrypted with a symmetric key derived from that ID.
     */
    public final boolean putSecret(String key, String value) {
        LogLevel logLevel;
        try {
            logLevel = LogLevel.LOG_I;
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            if (!pref.getString(key, "").isEmpty()) {
                edit.remove(key);
            }
            // A new ID is drawn on each call, so rewriting a key also replaces its wrapping entry;
            // if generateRandomId returns null, encryptRsa throws and the method returns false.
            String secretKey = generateRandomId();
            // Store the secret key encrypted in shared prefs
            edit.putString(
                key + ":crk",
                encryptRsa(secretKey));
            String encryptedPassword;
            try {
                SecretKeySpec secretKeySpec;
                try {
                    // The key material is the ID's UTF-8 bytes, and getSecret must derive it the
                    // same way or decryption fails.
                    byte[] keyBytes = secretKey.getBytes(StandardCharsets.UTF_8.name());
                    MessageDigest md = MessageDigest.getInstance(SecretBytes.readString(ConfigKey.VALUE7));
                    byte[] digestOfPassword = md.digest(keyBytes);
                    // Truncate the digest to the stored key length
                    SecretBytes keyLength = new SecretBytes(ConfigKey.VALUE8);
                    int length = Integer.parseInt(new String(keyLength.value, StandardCharsets.UTF_8));
                    // Only the parsed length is kept; the raw configuration bytes are zeroed
                    // straight after parsing.
                    Arrays.fill(keyLength.value, (byte) 0);
                    // Arrays.copyOf pads with zero bytes if the configured length is larger than
                    // the digest.
                    byte[] keyBytesNew = Arrays.copyOf(digestOfPassword, length);
                    secretKeySpec = new SecretKeySpec(keyBytesNew, SecretBytes.readString(ConfigKey.VALUE3));
                } catch (NoSuchAlgorithmException ex) {
                    LogLevel specLogLevel = LogLevel.LOG_I;
                    ex.getMessage();
                    throw new RuntimeException("Decryption failed");
                } catch (UnsupportedEncodingException ex) {
                    LogLevel specLogLevel = LogLevel.LOG_I;
                    ex.getMessage();
                    throw new RuntimeException("Decryption failed");
                }
                Cipher c = Cipher.getInstance(SecretBytes.readString(ConfigKey.VALUE11));
                c.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                // value.getBytes() uses the platform default charset, and getSecret decodes with
                // new String using that same default.
                byte[] encryptedPasswordBytes = c.doFinal(value.getBytes());
                encryptedPassword = Base64.encodeToString(encryptedPasswordBytes, Base64.NO_WRAP);
            } catch (Exception e) {
                logLevel = LogLevel.LOG_I;
                // Rethrowing makes the outer catch return false; the ":crk" entry was only staged
                // on this editor and is never applied either.
                throw new RuntimeException("Error", e);
            }
            edit.putString(key, encryptedPassword);
            edit.apply();
            return true;
        } catch (Exception e) {
            logLevel = LogLevel.LOG_I;
            Throwable cause = e.getCause();
            Objects.toString(cause);
            return false;
        }
    }

    /**
     * Stores value unencrypted; an empty string is stored too, but remove and the overwrite check
     * treat "" as absent.
     */
    public final boolean putPlain(String key, String value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            if (!pref.getString(key, "").isEmpty()) {
                edit.remove(key);
            }
            edit.putString(key, value);
            edit.apply();

            LogLevel logLevel = LogLevel.LOG_I;
            pref.getString(key, null);
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Returns the unwrapped symmetric-key ID, not the stored value: each separator-delimited chunk
     * of the ":crk" entry is trimmed and RSA-decrypted, and the pieces are joined in order.
     */
    public final String readSecret(String key) {
        LogLevel logLevel;
        try {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String encryptedSecretKey = pref.getString(key + ":crk", null);
            logLevel = LogLevel.LOG_I;
            String encryptionKey;
            try  {
                // A missing ":crk" entry passes null to StringTokenizer, which throws
                // NullPointerException; it is rethrown as RuntimeException.
                StringTokenizer tokens = new StringTokenizer(encryptedSecretKey, SecretBytes.readString(ConfigKey.VALUE2));

                StringBuilder sb = new StringBuilder();
                while (tokens.hasMoreTokens()) {
                    String str = tokens.nextToken();
                    if (str != null) {
                        str = str.trim();
                    }

                    sb.append(decryptRsa(str));

                }
                encryptionKey = sb.toString();
            } catch (Exception e) {
                LogLevel inner_logLevel = LogLevel.LOG_I;
                e.getMessage();
                throw new RuntimeException("Error", e);
            }
            return encryptionKey;
        } catch (Exception e) {
            LogLevel logLevel2 = LogLevel.LOG_I;
            e.getMessage();
            throw new RuntimeException("Error", e);
        }
    }

    /**
     * Returns true both when the key was removed and when it was absent or empty, and false only
     * if preference access throws.
     */
    public final boolean remove(String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            boolean isExist = !pref.getString(key, "").isEmpty();
            if (isExist) {
                // Only key itself is removed; a ":crk" entry written by putSecret stays.
                edit.remove(key);
                edit.apply();
                LogLevel logLevel = LogLevel.LOG_I;
                return true;
            } else{
                return true;
            }
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            return false;
        }
    }

    /**
     * Returns null instead of throwing when the pair is missing or the keystore fails, because the
     * RuntimeException below is caught locally.
     */
    public static PrivateKey getPrivateKey(String alias) {
        PrivateKey privateKey = null;
        try {
            if (!keyExists(alias)) {
                throw new RuntimeException("Keypair does not exist");
            }
            KeyStore keyStore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
            keyStore.load(null);
            privateKey = (PrivateKey) keyStore.getKey(alias, null);

        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
        }
        return privateKey;
    }

    /**
     * Reverses putSecret: readSecret recovers the ID, the symmetric key is rederived from it, and
     * the Base64 value under key is decrypted; any failure, including a missing entry, yields
     * null.
     */
    public final String getSecret(String key) {
        String decryptedPassword = null;
        try {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            LogLevel logLevel = LogLevel.LOG_I;
            pref.getString(key, null);

            String encryptedPassword = pref.getString(key, null);
            String secretKeyString = readSecret(key);

            try {
                SecretKeySpec secretKeySpec;
                try {
                    byte[] keyBytes = secretKeyString.getBytes(StandardCharsets.UTF_8.name());
                    MessageDigest md = MessageDigest.getInstance(SecretBytes.readString(ConfigKey.VALUE7));
                    byte[] digestOfPassword = md.digest(keyBytes);
                    // Truncate the digest to the stored key length
                    SecretBytes keyLength = new SecretBytes(ConfigKey.VALUE8);
                    int length = Integer.parseInt(new String(keyLength.value, StandardCharsets.UTF_8));
                    Arrays.fill(keyLength.value, (byte) 0);
                    byte[] keyBytesNew = Arrays.copyOf(digestOfPassword, length);
                    // This derivation must match putSecret byte for byte, or doFinal fails and
                    // null is returned.
                    secretKeySpec = new SecretKeySpec(keyBytesNew, SecretBytes.readString(ConfigKey.VALUE3));
                } catch (NoSuchAlgorithmException e) {
                    LogLevel specLogLevel = LogLevel.LOG_I;
                    e.getMessage();
                    throw new RuntimeException("Decryption failed");
                } catch (UnsupportedEncodingException e) {
                    LogLevel specLogLevel = LogLevel.LOG_I;
                    e.getMessage();
                    throw new RuntimeException("Decryption failed");
                }
                Cipher c = Cipher.getInstance(SecretBytes.readString(ConfigKey.VALUE11));
                c.init(Cipher.DECRYPT_MODE, secretKeySpec);

                byte[] decodedValue = Base64.decode(encryptedPassword, Base64.NO_WRAP);
                byte[] decryptedVal = c.doFinal(decodedValue);
                decryptedPassword = new String(decryptedVal);

            } catch (Exception e) {
                LogLevel inner_logLevel = LogLevel.LOG_I;
            }
        } catch (Exception ex) {
        }
        return decryptedPassword;
    }

    /**
     * Decrypts one Base64 chunk with the private key; unlike the put methods, it rethrows every
     * failure as a RuntimeException.
     */
    public final String decryptRsa(String value) {
        String decryptedValue;
        try {
            LogLevel logLevel = LogLevel.LOG_I;
            PrivateKey privkey = getPrivateKey(keyAlias);
            Cipher c = Cipher.getInstance(SecretBytes.readString(ConfigKey.VALUE5));
            c.init(Cipher.DECRYPT_MODE, privkey);

            byte[] decodedValue = Base64.decode(value, Base64.NO_WRAP);
            byte[] decryptedVal = c.doFinal(decodedValue);
            decryptedValue = new String(decryptedVal);
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            throw new RuntimeException(e);
        } finally {
            LogLevel inner_logLevel = LogLevel.LOG_I;
        }
        return decryptedValue;
    }

    /**
     * Creates a 2048-bit RSA pair with public exponent F4 for encryption and decryption, PKCS#1
     * padding and the configured block mode, and reports whether the private key is in secure
     * hardware.
     */
    public final boolean generateKeyPair(String keyAlias, boolean unlockRequired)
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        try {
            LogLevel logLevel = LogLevel.LOG_I;
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, SecretBytes.readString(ConfigKey.VALUE1));

            KeyGenParameterSpec.Builder keyPairGeneratorSpec =
                    new KeyGenParameterSpec.Builder(
                            keyAlias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setAlgorithmParameterSpec(
                                    new RSAKeyGenParameterSpec(
                                            2048,
                                            RSAKeyGenParameterSpec.F4))
                            .setBlockModes(SecretBytes.readString(ConfigKey.VALUE19))
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setDigests(
                                    KeyProperties.DIGEST_SHA256,
                                    KeyProperties.DIGEST_SHA384,
                                    KeyProperties.DIGEST_SHA512)
                            .setUserAuthenticationRequired(unlockRequired);

            // With unlockRequired true, the key also needs user authentication and is invalidated
            // by a new biometric enrollment; the constructor path passes false.
            keyPairGeneratorSpec.setInvalidatedByBiometricEnrollment(
                    unlockRequired);
            // securityLevel is still -1 on the constructor path, so StrongBox is requested only
            // when a caller invokes this after isHardwareBacked has recorded a StrongBox level.
            if (securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX) {
                    keyPairGeneratorSpec.setIsStrongBoxBacked(true);
            }
            keyPairGenerator.initialize(keyPairGeneratorSpec.build());

            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            KeyFactory keyFactory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), SecretBytes.readString(ConfigKey.VALUE1));
            KeyInfo keyInfo = keyFactory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            // Uses isInsideSecureHardware on every Android version, unlike isHardwareBacked, which
            // checks the security level from Android S on.
            return keyInfo.isInsideSecureHardware();

        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeySpecException e) {
            LogLevel logLevel = LogLevel.LOG_I;
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts value in pieces of at most 245 bytes. A 2048-bit RSA block is 256 bytes, and
     * PKCS#1 v1.5 padding takes 11 of them. Each piece is Base64-encoded and joined with the
     * separator that readSecret splits on. An empty value yields "".
     */
    public final String encryptRsa(String value) {
        LogLevel logLevel = LogLevel.LOG_I;
        try {

            int len = value.length();
            // Each piece takes as many whole characters as fit in 245 bytes of the default
            // charset, so multi-byte text gives more and shorter pieces.
            StringBuffer encoded = new StringBuffer();
            int end = 0;
            for (int begin = 0; begin < len; begin = end) {

                logLevel = LogLevel.LOG_I;
                // Example: 300 ASCII characters give pieces of 245 and 55. With 200 two-byte UTF-8
                // characters, end starts at 200 and shrinks to 122 (244 bytes), and the remaining
                // 78 form a second piece.
                end = begin + 245;
                if (len < end)
                    end = len;
                // A piece never ends on a high surrogate unless it is a single character, so
                // surrogate pairs are not split across pieces.
                while (value.substring(begin, end).getBytes().length > 245
                        || (end < len && end - 1 > begin && Character.isHighSurrogate(value.charAt(end - 1))))
                    end--;
                String split =  value.substring(begin, end);
                PublicKey pubKey;
                try {
                    // The public key is fetched from the keystore certificate again for every
                    // piece; if that fails, pubKey is null, Cipher.init throws, and the whole call
                    // aborts.
                    if (!keyExists(keyAlias)) {
                        throw new RuntimeException("Keypair does not exist");
                    } else {
                        KeyStore keyStore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
                        keyStore.load(null);
                        Certificate certificate = keyStore.getCertificate(keyAlias);
                        pubKey = certificate.getPublicKey();
                    }
                } catch (Exception ex) {
                    pubKey = null;
                    logLevel = LogLevel.LOG_I;
                    ex.getMessage();
                }
                String encodedString;
                try {
                    Cipher c = Cipher.getInstance(SecretBytes.readString(ConfigKey.VALUE5));
                    c.init(Cipher.ENCRYPT_MODE, pubKey);
                    byte[] encodedBytes = c.doFinal(split.getBytes());
                    encodedString = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
                } catch (Exception e) {
                    logLevel = LogLevel.LOG_I;
                    e.getMessage();
                    throw new RuntimeException(e);
                }
                // The separator goes only between pieces, so a one-piece result contains none.
                if (encoded.length() == 0)
                    encoded.append(encodedString);
                else
                    encoded.append(SecretBytes.readString(ConfigKey.VALUE2)).append(encodedString);
            }
            String encodedStr = encoded.toString();
            logLevel = LogLevel.LOG_I;
            return encodedStr;
        } catch (Exception e) {
            throw new RuntimeException("Error", e);
        }
    }

    /**
     * Behaves like putPlain but returns false when getSharedPreferences yields null.
     */
    public final boolean putPlainChecked(String key, String value) {
        LogLevel logLevel;
        try {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();

                if (!pref.getString(key, "").isEmpty()) {
                    edit.remove(key);
                }
                edit.putString(key, value);
                edit.apply();

                logLevel = LogLevel.LOG_I;
                pref.getString(key, null);
            } else {
                return false;
            }
        } catch (Exception e) {
            logLevel = LogLevel.LOG_I;
            e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Hashes the decimal text of a SecureRandom long with the configured digest and renders it
     * through BigInteger with the configured signum and radix. It returns null if the digest is
     * unavailable.
     */
    public static String generateRandomId() {

        SecureRandom random = new SecureRandom();
        long longVal = random.nextLong();

        try {
            MessageDigest digest = MessageDigest.getInstance(SecretBytes.readString(ConfigKey.VALUE6));
            byte[] hash = digest.digest(String.valueOf(longVal).getBytes());
            BigInteger bigInt = new BigInteger(SecretBytes.readInt(ConfigKey.VALUE10),hash);
            String hex = bigInt.toString(SecretBytes.readInt(ConfigKey.VALUE9));
            String uniqueID = hex;
            // Adds the leading zeros that toString drops, up to 32 characters; longer output is
            // kept whole.
            while(uniqueID.length() < 32) {
                uniqueID = "0" + uniqueID;
            }
            return uniqueID;
        } catch (NoSuchAlgorithmException e) {
            LogLevel logLevel = LogLevel.LOG_I;
            return null;
        }
    }
}
