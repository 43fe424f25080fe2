package app.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the Play Integrity verdict where RootDetector.checkPlayIntegrity reads it: prefs
 * device_in_pref, play_integrity (true when the device failed) and play_integrity_res (why).
 */
public final class PlayIntegrityVerifier {
    public final Context context;
    public final String clientId;

    public PlayIntegrityVerifier(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /** The request nonce: this client's id and the time, hashed, in web-safe Base64. */
    public String nonce() throws ScanException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((clientId + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new ScanException(e.getMessage());
        }
    }

    public void store(boolean failed, String result) {
        context.getSharedPreferences("device_in_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("play_integrity", failed)
                .putString("play_integrity_res", result)
                .apply();
    }
}
