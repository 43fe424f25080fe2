package app.security;

import android.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Digests used for certificate pins and body checks.
 */
public abstract class Hashes {

    /**
     * Lowercase hex of the SHA-1 digest.
     */
    public static String sha1Hex(byte[] data) {
        return DigestUtils.sha1Hex(data);
    }

    /**
     * Base64 (no line breaks) of the SHA-256 digest, as in "sha256/" public key pins.
     */
    public static String sha256Base64(byte[] data) {
        return Base64.encodeToString(DigestUtils.sha256(data), Base64.NO_WRAP);
    }
}
