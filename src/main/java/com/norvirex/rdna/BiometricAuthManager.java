/*
 * Lazily creates one shared manager, checks a biometric prompt request and either launches
 * RDNABiometricActivity or reports a failure. authenticate copies the prompt config into
 * ChallengeData and validates the dialog text. It then checks device capability, registers the
 * challenge's receivers and starts the activity. Every failure goes through reportStatus, where
 * the boolean z chooses between the wrapper's TOTP and non-TOTP status setters.
 * getSupportedLdaOptions applies the same capability checks to filter a list of LDA names.
 */
package com.norvirex.rdna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.biometric.BiometricManager;

import app.security.DeviceLockChecker;
import app.security.LogLevel;
import app.security.ThreatMarker;

import java.util.ArrayList;

public final class BiometricAuthManager {
    /**
     * Written in the shown code only inside the synchronized block in getInstance; volatile, so a
     * thread that sees it non-null without locking also sees the fully built object.
     */
    public static volatile BiometricAuthManager instance;

    public static BiometricAuthManager getInstance() {
        // The unlocked check avoids locking once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (BiometricAuthManager.class) {
                if (instance == null) {
                    instance = new BiometricAuthManager();
                }
            }
        }
        return instance;
    }

    public static void reportStatus(BiometricAuthManager biometricAuthManager, int i, String str, boolean z, RDNA.RDNALDACapabilities rDNALDACapabilities, int i2) {
        // When z is false the report goes to setBioLocalAuthStatus with the op mode i2; when true
        // it goes to setTOTPBioLocalAuthStatus, which takes no op mode, so i2 is dropped on that
        // path.
        if (!z) {
            ((WrapperImpl) WrapperImpl.getWrapper()).setBioLocalAuthStatus(i, str, rDNALDACapabilities, i2);
        } else {
            ((WrapperImpl) WrapperImpl.getWrapper()).setTOTPBioLocalAuthStatus(i, str, rDNALDACapabilities);
        }
    }

    /**
     * The checks run in a fixed order and each one reports status 1 and returns when it fails:
     * missing dialog text, no biometric hardware, biometrics not ready, or, for passwordless, no
     * secure device lock. The activity is started only when every check passes.
     */
    public final void authenticate(Activity activity, BiometricPromptConfig biometricPromptConfig, boolean z) {
        ChallengeData challengeData = new ChallengeData(activity);
        challengeData.title = biometricPromptConfig.title;
        challengeData.subtitle = biometricPromptConfig.subtitle;
        challengeData.description = biometricPromptConfig.description;
        challengeData.negativeButtonText = biometricPromptConfig.cancelButtonText;
        challengeData.authType = biometricPromptConfig.authType;
        challengeData.ldaPolicy = biometricPromptConfig.ldaPolicy;
        challengeData.authenticator = biometricPromptConfig.authenticator;
        LogLevel logLevel = LogLevel.LOG_I;
        int i = AbstractChallenge.defaultValue;
        String.valueOf(challengeData.authType);
        String.valueOf(challengeData.authenticator);
        String.valueOf(challengeData.ldaPolicy);
        BiometricChallenge biometricChallenge = new BiometricChallenge(challengeData);
        RDNA.RDNAChallengeAuthType rDNAChallengeAuthType = biometricPromptConfig.authType;
        // Built before validation so that a null-text failure is reported as
        // BiometricAuthenticationInternalError-<message>, on the same route that z selects.
        BiometricErrorCallback biometricErrorCallback = new BiometricErrorCallback(this, z, biometricPromptConfig);
        ChallengeData challengeData2 = biometricChallenge.params;
        if (challengeData2.title == null) {
            biometricErrorCallback.onError("Biometric Dialog title cannot be null");
            return;
        }
        if (challengeData2.subtitle == null) {
            biometricErrorCallback.onError("Biometric Dialog subtitle cannot be null");
            return;
        }
        if (challengeData2.description == null) {
            biometricErrorCallback.onError("Biometric Dialog description cannot be null");
            return;
        }
        if (challengeData2.negativeButtonText == null) {
            biometricErrorCallback.onError("Biometric Dialog negative button text cannot be null");
            return;
        }
        if (rDNAChallengeAuthType != RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS) {
            // In BiometricManager, results 1 and 12 mean the hardware is unavailable or absent;
            // they are reported as NotSupported, apart from the broader check below.
            int canAuthenticate = BiometricManager.from(challengeData2.context).canAuthenticate(255);
            if (canAuthenticate == 1 || canAuthenticate == 12) {
                reportStatus(this, 1, "BiometricAuthenticationNotSupported", z, biometricPromptConfig.ldaCapabilities, biometricPromptConfig.opMode);
                return;
            }
        }
        // Queries again and treats any result other than 0 (success), such as none enrolled, as
        // NotAvailable. Passwordless skips both queries and instead requires a secure device lock.
        if (rDNAChallengeAuthType != RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS && BiometricManager.from(biometricChallenge.params.context).canAuthenticate(255) != 0) {
            reportStatus(this, 1, "BiometricAuthenticationNotAvailable", z, biometricPromptConfig.ldaCapabilities, biometricPromptConfig.opMode);
            return;
        }
        if (rDNAChallengeAuthType == RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS && !DeviceLockChecker.isDeviceSecure(biometricChallenge.params.context)) {
            reportStatus(this, 1, "BiometricAuthenticationNotAvailable", z, biometricPromptConfig.ldaCapabilities, biometricPromptConfig.opMode);
            return;
        }
        // Called outside the try, so an exception here reaches the caller rather than the error
        // callback.
        biometricChallenge.registerReceiver();
        try {
            // The callback is set before the result receiver is registered and the activity is
            // launched, so the catch below always finds it set and can cast it.
            biometricChallenge.callback = biometricErrorCallback;
            biometricChallenge.registerResultReceiver();
            // Launch the biometric prompt activity with the prepared dialog data
            Intent intent = new Intent(biometricChallenge.params.context, RDNABiometricActivity.class);
            intent.putExtra("BiometricBuilder.class", biometricChallenge.params);
            biometricChallenge.params.context.startActivity(intent);
        } catch (Exception e) {
            ThreatMarker threatMarker = biometricChallenge.callback;
            StringBuilder sb = new StringBuilder("\nError occurred while displaying biometric dialog: \n");
            sb.append(e.getMessage());
            ((BiometricErrorCallback) threatMarker).onError(sb.toString());
        }
    }

    /**
     * Filters LDA names down to those usable on this device, keeping the caller's spelling. i and
     * i2 are ordinals of the auth type and the LDA policy and must be in range.
     */
    public static String[] getSupportedLdaOptions(String[] strArr, int i, int i2, Context context) {
        // The output keeps input order, and names that match none of the three cases are dropped.
        // A null entry fails on toUpperCase.
        ArrayList arrayList = new ArrayList();
        for (String str : strArr) {
            String upperCase = str.toUpperCase();
            // 65535 means no match; each hash test is paired with equals, so only the exact
            // uppercase names select cases 0 to 2.
            char c = 65535;
            int hashCode = upperCase.hashCode();
            if (hashCode != -1343230508) {
                if (hashCode != -73107600) {
                    if (hashCode == 777026756 && upperCase.equals("FINGERPRINT")) {
                        c = 2;
                    }
                } else if (upperCase.equals("PATTERN")) {
                    c = 1;
                }
            } else if (upperCase.equals("DEVICEPASSCODE")) {
                c = 0;
            }
            if (c != 0) {
                if (c != 1) {
                    if (c == 2) {
                        // FINGERPRINT is kept only if the query returns neither 1 nor 12 and a
                        // second query returns 0.
                        int canAuthenticate = BiometricManager.from(context).canAuthenticate(255);
                        LogLevel logLevel = LogLevel.LOG_I;
                        if (canAuthenticate != 1 && canAuthenticate != 12 && BiometricManager.from(context).canAuthenticate(255) == 0) {
                            arrayList.add(str);
                        }
                    }
                } else {
                    // PATTERN is kept with no device check.
                    arrayList.add(str);
                }
            } else if (RDNA.RDNAChallengeAuthType.values()[i] == RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS && RDNA.RDNAChallengeLDAPolicy.values()[i2] != RDNA.RDNAChallengeLDAPolicy.RDNA_LDA_BIOMETRIC_ONLY && DeviceLockChecker.isDeviceSecure(context)) {
                arrayList.add(str);
            }
        }
        return (String[]) arrayList.toArray(new String[0]);
    }
}
