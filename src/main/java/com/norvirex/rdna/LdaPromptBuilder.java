/*
 * Picks the text for a local device authentication prompt from the challenge mode and the
 * authentication capability. It returns that text with the user id placeholder and line-break tags
 * stripped, paired with a flag telling whether the placeholder was there. For device LDA the text
 * can come from the supplied info map, with built-in defaults as fallback.
 */
package com.norvirex.rdna;

import android.util.Pair;

import java.util.HashMap;

public abstract class LdaPromptBuilder {
    public static Pair buildLdaPrompt(RDNA.RDNAChallengeOpMode challengeMode, RDNA.RDNALDACapabilities ldaCapability, HashMap rdnaBioMetricInfo) {
        String str;
        // Stays empty for any capability not handled below, including pattern, so those
        // capabilities get an empty prompt.
        String str2 = "";
        switch (ldaCapability) {
            case RDNA_LDA_FACE:
            case RDNA_LDA_FINGERPRINT:
                if (challengeMode == RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET) {
                    str = "Enable Biometric Access";
                } else {
                    str = "Please Authenticate";
                }
                str2 = str;
                break;
            case RDNA_DEVICE_LDA:
                if (challengeMode == RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET) {
                    if (rdnaBioMetricInfo != null && rdnaBioMetricInfo.size() > 0 && rdnaBioMetricInfo.containsKey("LDA_ENABLE_MSG")) {
                        str2 = (String) rdnaBioMetricInfo.get("LDA_ENABLE_MSG");
                    }
                    // This also matches when the map was null or empty or lacked the key, since
                    // str2 still holds its initial empty string.
                    if (str2.equals("")) {
                        str2 = "Enable authentication for __USER_ID__";
                    }
                } else if (challengeMode == RDNA.RDNAChallengeOpMode.RDNA_OP_AUTHORIZE_NOTIFICATION) {
                    if (rdnaBioMetricInfo != null && rdnaBioMetricInfo.size() > 0 && rdnaBioMetricInfo.containsKey("LDA_STEPUP_NOTF_MSG")) {
                        str2 = (String) rdnaBioMetricInfo.get("LDA_STEPUP_NOTF_MSG");
                    }
                    if (str2.equals("")) {
                        str2 = "Provide authentication for __USER_ID__";
                    }
                } else {
                    if (rdnaBioMetricInfo != null && rdnaBioMetricInfo.size() > 0 && rdnaBioMetricInfo.containsKey("LDA_VERIFY_MSG")) {
                        str2 = (String) rdnaBioMetricInfo.get("LDA_VERIFY_MSG");
                    }
                    if (str2.equals("")) {
                        str2 = "Provide authentication for __USER_ID__";
                    }
                }
                break;
            default:
                break;
        }
        // True when the prompt carried the user id placeholder; always true for pattern LDA
        boolean needsUserId = !ldaCapability.equals(RDNA.RDNALDACapabilities.RDNA_LDA_PATTERN) ? str2.contains("__USER_ID__") : true;
        // replaceAll takes regular expressions, but neither pattern has special characters, so
        // both are plain removals. For example, the default "Enable authentication for
        // __USER_ID__" becomes "Enable authentication for " with flag true.
        return new Pair(str2.replaceAll("<br>", "").replaceAll("__USER_ID__", ""), Boolean.valueOf(needsUserId));
    }
}
