/*
 * Holds the manager, TOTP flag and prompt config given at construction, the same values the error
 * callback keeps; the shown class only stores them.
 */
package com.norvirex.rdna;

import app.security.ThreatSignal;

public final class BiometricResultCallback implements ThreatSignal {
    public final BiometricAuthManager manager;
    public final boolean totp;
    public final BiometricPromptConfig promptConfig;

    public BiometricResultCallback(BiometricAuthManager biometricAuthManager, boolean z, BiometricPromptConfig biometricPromptConfig) {
        this.manager = biometricAuthManager;
        this.totp = z;
        this.promptConfig = biometricPromptConfig;
    }
}
