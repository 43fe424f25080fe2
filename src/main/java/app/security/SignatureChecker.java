/*
 * Compares app signing fingerprints with an expected list. The constructor normalizes each
 * expected value by removing colons and lowercasing it, so "AB:CD:01" becomes "abcd01", the same
 * form as the lowercase hex from SignatureHasher. isSignatureMismatch checks the installed app's
 * own signers, and matchesExpectedSignature checks the signatures carried in the
 * AttestationResult. Each method records what it examined, and every call appends again.
 */
package app.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public final class SignatureChecker {

    public final Context context;
    public final AttestationResult config;
    public final ArrayList installedSignatures;
    public final ArrayList reportedSignatures;
    public final ArrayList expectedSignatures;

    public SignatureChecker(Context context, AttestationResult result, String[] expectedSignatures) {
        this.context = context;
        this.config = result;
        this.installedSignatures = new ArrayList<String>();
        this.reportedSignatures = new ArrayList<String>();
        this.expectedSignatures = new ArrayList<String>();

        for (String fingerprint : expectedSignatures) {
            this.expectedSignatures.add(fingerprint.replaceAll(":", "").toLowerCase());
        }
    }

    /**
     * Returns true when no installed signer hash matches any expected value, ignoring case. When
     * the package lookup returns null, it also returns true and records nothing.
     */
    public boolean isSignatureMismatch() {
        String[] appFingerprints = SignatureHasher.getSignatureHashes(context, context.getPackageName());
        boolean match = false;

        if (appFingerprints != null) {
            for (String fingerprint : appFingerprints) {
                for (String checkup : (ArrayList<String>) expectedSignatures) {
                    if (fingerprint.equalsIgnoreCase(checkup)) {
                        match = true;
                        break;
                    }
                }

                if (match) {
                    break;
                }
            }
        }

        if (appFingerprints != null) {
            installedSignatures.addAll(Arrays.asList(appFingerprints));
        }

        return !match;
    }

    /**
     * Only the reported value is lowercased before an exact comparison, which works because the
     * expected values are already lowercase. Colons in a reported signature are not removed, so
     * "AB:CD" does not match "abcd".
     */
    public boolean matchesExpectedSignature() {
        String[] signatures = config.signatures;
        // No reported signatures counts as a match
        boolean match = true;

        if (signatures != null) {
            reportedSignatures.addAll(Arrays.asList(signatures));
            match = false;

            for (String sig: signatures) {
                for (String checkup: (ArrayList<String>) expectedSignatures) {
                    if (sig.toLowerCase().equals(checkup)) {
                        match = true;
                        break;
                    }

                }
            }
        }

        return match;
    }


}
