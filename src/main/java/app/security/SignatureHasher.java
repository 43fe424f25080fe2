/*
 * Turns the signing certificates of an installed package into lowercase SHA-256 hex strings, one
 * for each current signer, in the order the package manager lists them. It returns null when the
 * package is not found.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class that computes signature hashes
 *
 */
public abstract class SignatureHasher
{
    public static String[] getSignatureHashes(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Signature[] signatures = info.signingInfo.getApkContentsSigners();
        String[] hashes = new String[signatures.length];

        for (int i = 0; i < signatures.length; i++) {
            byte[] bytes = signatures[i].toByteArray();
            String sig = null;

            try {
                MessageDigest crypt = MessageDigest.getInstance("SHA-256");
                crypt.update(bytes);

                byte[] hash = crypt.digest();
                StringBuilder result = new StringBuilder();

                // OR-ing with 0x100 forces three hex digits, so substring(1) keeps a zero-padded
                // pair. For example, byte 0x0A gives 0x10A, then "10a", then "0a".
                for (byte b : hash) {
                    result.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
                }

                sig = result.toString();
            } catch (NoSuchAlgorithmException e) {
            }

            // Hex digits are already lowercase, so this changes no characters.
            hashes[i] = sig.toLowerCase();
        }

        return hashes;
    }
}
