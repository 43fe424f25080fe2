/*
 * Produces a Base64 digest of the public key of a keystore key pair whose alias is a configured
 * prefix plus the app's package name. computePublicKeyHash first initializes a cipher in decrypt
 * mode with the private key, so a permanently invalidated key is caught before any hashing. In
 * that case it regenerates the pair and starts over. It then reads the public key from the
 * keystore certificate, hashes its encoded bytes and Base64-encodes the result without line
 * breaks. The algorithm, keystore type and digest names all come from SecretBytes.readString.
 */
package app.security;

import android.content.Context;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

import com.norvirex.rdna.SecretBytes;

public final class KeystoreKeyDigest extends SecureStore {
    public final String keyAlias2;

    public KeystoreKeyDigest(Context context) {
        super(context);

        this.keyAlias2 = SecretBytes.readString(ConfigKey.VALUE17) + context.getPackageName();
    }

    /**
     * During the cipher step, keystore, algorithm and invalid-key errors throw RuntimeException,
     * and any other exception returns null. In the last step, only an unknown digest algorithm
     * throws; other failures, or null encoded bytes, return null.
     */
    public final String computePublicKeyHash() {

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(SecretBytes.readString(ConfigKey.VALUE5));

            KeyStore keystore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
            keystore.load(null);

            Key slKey = SecureStore.getPrivateKey(keyAlias2);

            cipher.init(Cipher.DECRYPT_MODE, slKey);
        }
        catch (KeyPermanentlyInvalidatedException ex) {
            ex.getMessage();
            // key was invalidated => try to create a new one
            try {
                // This catch has to come before the multi-catch below because the exception is a
                // subclass of InvalidKeyException. After regeneration, the recursive call's result
                // is returned. Any failure, including the RuntimeException from the inner catch,
                // is wrapped again as a RuntimeException.
                try {
                    generateKeyPair(keyAlias2, true);
                }
                catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException ex1) {
                    ex1.getMessage();
                    throw new RuntimeException("Failed to init Cipher", ex1);
                }
                return computePublicKeyHash();
            } catch (Exception ex2) {
                ex2.getMessage();
                throw new RuntimeException("Failed to init Cipher", ex2);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | InvalidKeyException ex) {
            ex.getMessage();
            throw new RuntimeException("Failed to init Cipher", ex);
        }
        catch (Exception ex) {
            ex.getMessage();
            return null;
        }

        PublicKey publicKey = null;
        try {
            // The RuntimeException thrown here is caught by the catch just below, so publicKey
            // stays null. getEncoded then throws, and a missing pair ends as a null return, not an
            // exception.
            if (!keyExists(keyAlias2)) {
                throw new RuntimeException("Keypair does not exist");
            }

            KeyStore keyStore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
            keyStore.load(null);

            Certificate certificate = keyStore.getCertificate(keyAlias2);
            publicKey = certificate.getPublicKey();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }

        try {
            byte[] publicKeyInBytes = publicKey.getEncoded();
            if( publicKeyInBytes != null ) {
                MessageDigest md = MessageDigest.getInstance(SecretBytes.readString(ConfigKey.VALUE6));
                byte[] hash = md.digest(publicKeyInBytes);
                return Base64.encodeToString(hash, Base64.NO_WRAP);
            }
        } catch (NoSuchAlgorithmException ex1) {
            ex1.getMessage();
            throw new RuntimeException("Failed to init Cipher", ex1);
        }
        catch (Exception ex) {
            ex.getMessage();
        }

        return null;
    }
}
