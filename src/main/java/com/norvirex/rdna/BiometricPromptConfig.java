/*
 * Holds the settings for a biometric prompt, with defaults of a title and cancel label, zero
 * retries, no confirmation, no challenge auth type or LDA capabilities, a
 * biometric-and-device-passcode LDA policy and any authenticator level, all public and mutable.
 */
package com.norvirex.rdna;

import app.security.AuthLevel;
import app.security.BooleanConstants;

public final class BiometricPromptConfig {
    public String title = "Enable Biometric Access";
    public String subtitle = "";
    public String description = "";
    public String cancelButtonText = "Cancel";
    public int retryCount = 0;
    public Boolean confirmationRequired = BooleanConstants.FALSE_VALUE;
    public int opMode = 0;
    public RDNA.RDNAChallengeAuthType authType = RDNA.RDNAChallengeAuthType.RDNA_PASS_AUTH_TYPE_NONE;
    public RDNA.RDNALDACapabilities ldaCapabilities = RDNA.RDNALDACapabilities.RDNA_LDA_NONE;
    public RDNA.RDNAChallengeLDAPolicy ldaPolicy = RDNA.RDNAChallengeLDAPolicy.RDNA_LDA_BIOMETRIC_AND_DEVICE_PASSCODE;
    public AuthLevel authenticator = AuthLevel.RDNA_LDA_AUTH_ANY;
}
