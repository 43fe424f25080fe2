/*
 * Turns a prompt failure message into a status report. onError prefixes the message and passes it
 * to BiometricAuthManager.reportStatus with status 1, using the TOTP flag, LDA capabilities and op
 * mode captured at construction.
 */
package com.norvirex.rdna;

import app.security.LogLevel;
import app.security.ThreatMarker;

public final class BiometricErrorCallback implements ThreatMarker {
    public final BiometricAuthManager manager;
    public final boolean totp;
    public final BiometricPromptConfig promptConfig;

    public BiometricErrorCallback(BiometricAuthManager biometricAuthManager, boolean z, BiometricPromptConfig biometricPromptConfig) {
        this.manager = biometricAuthManager;
        this.totp = z;
        this.promptConfig = biometricPromptConfig;
    }

    public final void onError(String str) {
        LogLevel logLevel = LogLevel.LOG_I;
        // Example: "X" is reported as "BiometricAuthenticationInternalError-X", and a null message
        // becomes "BiometricAuthenticationInternalError-null".
        BiometricAuthManager.reportStatus(this.manager, 1, "BiometricAuthenticationInternalError-".concat(String.valueOf(str)), this.totp, this.promptConfig.ldaCapabilities, this.promptConfig.opMode);
    }
}
