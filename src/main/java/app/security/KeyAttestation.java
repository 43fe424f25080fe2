/*
 * Creates, in the Android Keystore, an EC P-256 signing key with a hardware attestation challenge,
 * and then loads that key's certificate chain. A single lazily created instance is shared. Its
 * constructor picks a random alias and a random challenge, then generates the key through
 * generateKeyPair. Keystore and provider failures are only logged, so the object is still built
 * when key generation fails.
 */
package app.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;

import com.calveria.log.KLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

public final class KeyAttestation {

    public final String alias;

    public final String challenge;

    /**
     * Reassigned to a freshly loaded "AndroidKeyStore" instance after each successful key
     * generation. It stays unloaded if generation fails before that point.
     */
    public KeyStore keyStore;
    /**
     * The instance is created on the first getInstance call, and later calls return the same
     * object and key alias.
     */
    public static KeyAttestation instance = null;

    public static KeyAttestation getInstance() {
        if (instance == null) {
            instance = new KeyAttestation();
        }
        return instance;
    }

    /** Builds a random string from twenty numeric codes in the range 65..90. */
    public static String randomString() {
        // Each nextInt(26) + 65 value lies between 65 and 90 and is appended as a decimal number,
        // not as a character, so the result is forty digits. For example, draws of 0 and 25 add
        // "6590".
        Random secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < 20; i2++) {
            sb.append(secureRandom.nextInt(26) + 65);
        }
        return sb.toString();
    }

    public KeyAttestation() {
        this.alias = randomString();
        this.challenge = randomString();
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The key is valid until 86400000 ms, which is 24 hours, after the moment of
            // construction.
            generateKeyPair(new Date(new Date().getTime() + 86400000));
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | KeyStoreException | CertificateException | IOException e2) {
            KLog.e("c", "unable to generate HW key!", e2);
        }
    }

    public final void generateKeyPair(Date date) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        int sdkInt = Build.VERSION.SDK_INT;
        // The validity start is set 300000 ms, which is five minutes, in the past, so the key is
        // already valid even if a checker's clock runs slightly behind the device clock.
        Date validityStart = new Date(new Date().getTime() - 300000);
        // 12 = PURPOSE_SIGN | PURPOSE_VERIFY
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(this.alias, 12).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setKeySize(256).setKeyValidityStart(validityStart).setAttestationChallenge(this.challenge.getBytes()).setDigests("SHA-256");
        builder.setKeyValidityEnd(date);
        // Device property attestation is only requested on API 31 and later, where the builder
        // method exists.
        if (sdkInt >= 31) {
            builder.setDevicePropertiesAttestationIncluded(true);
        }
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            keyPairGenerator.initialize(builder.build());
            keyPairGenerator.generateKeyPair();
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore is loaded after generation with no load parameter, so the chain can be
            // read back by the alias.
            this.keyStore.load(null);
            Certificate[] certificateChain = this.keyStore.getCertificateChain(this.alias);
            // Copies the returned chain into an X509Certificate array. This throws
            // ArrayStoreException if any element is not an X.509 certificate.
            X509Certificate[] certificates = Arrays.copyOf(certificateChain, certificateChain.length, X509Certificate[].class);
            KLog.d("Certificate Chain Generated");
        } catch (ProviderException e2) {
            KLog.d(e2);
            KLog.e("potentially broken TEE implementation (possibly non-CTS compliant device)");
        }
    }
}
