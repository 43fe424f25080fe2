package com.norvirex.rdna;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.security.ReceiverRegistry;

/**
 * Shows the biometric prompt that BiometricAuthManager asks for, with the ChallengeData in the
 * "BiometricBuilder.class" extra, and broadcasts the outcome to BiometricChallenge's result
 * receiver: status -1 on success, 0 with an RDNAErrorID otherwise. A cleanup request from the SDK
 * cancels the prompt.
 */
public final class RDNABiometricActivity extends FragmentActivity {
    public CleanupReceiver cleanupReceiver;
    public BiometricPrompt prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChallengeData data = getIntent().getParcelableExtra("BiometricBuilder.class");
        cleanupReceiver = new CleanupReceiver(this);
        ReceiverRegistry.getInstance().registerReceiver(this, cleanupReceiver,
                new IntentFilter("com.norvirex.rdna.cleanup_request"));

        BiometricPrompt.PromptInfo.Builder info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(data.title)
                .setSubtitle(data.subtitle)
                .setDescription(data.description);
        // Passwordless sign-in and the biometric-or-passcode policy also accept the device
        // passcode, which brings its own cancel button; biometric only needs the negative button.
        if (data.authType == RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS
                || data.ldaPolicy == RDNA.RDNAChallengeLDAPolicy.RDNA_LDA_BIOMETRIC_AND_DEVICE_PASSCODE) {
            info.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK
                    | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        } else {
            info.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    .setNegativeButtonText(data.negativeButtonText);
        }
        prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                sendResult(-1, RDNA.RDNAErrorID.RDNA_ERR_NONE, "");
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                RDNA.RDNAErrorID error;
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    error = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER;
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    error = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT;
                } else {
                    error = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_SYSTEM;
                }
                sendResult(0, error, errString.toString());
            }
        });
        prompt.authenticate(info.build());
    }

    public void cancelPrompt() {
        if (prompt != null) {
            prompt.cancelAuthentication();
        }
        finish();
    }

    private void sendResult(int status, RDNA.RDNAErrorID error, String message) {
        Intent intent = new Intent(BiometricChallenge.RESULT_ACTION);
        intent.putExtra(BiometricChallenge.EXTRA_STATUS, status);
        intent.putExtra(BiometricChallenge.EXTRA_ERROR_ID, error.intValue);
        intent.putExtra(BiometricChallenge.EXTRA_ERROR_MSG, message);
        ReceiverRegistry.sendBroadcastIntent(this, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        ReceiverRegistry registry = ReceiverRegistry.getInstance();
        if (registry.receivers.contains(cleanupReceiver)) {
            registry.receivers.remove(cleanupReceiver);
            getApplicationContext().unregisterReceiver(cleanupReceiver);
        }
        super.onDestroy();
    }
}
