/*
 * Lookup tables that turn enum constants into small case numbers for switch statements: one table
 * for RdnaInfoType and one for RDNALDACapabilities. Each table has one slot per enum constant,
 * indexed by ordinal. Listed constants get 1 upward in order, and any constant not listed keeps 0.
 * Example: the slot for RDNA_LDA_PATTERN holds 4.
 */
package com.norvirex.rdna;

import app.security.RdnaInfoType;

public abstract class LdaCapabilitySwitchMaps {
    public static final int[] $SwitchMap$security$RdnaInfoType = new int[RdnaInfoType.values().length];
    public static final int[] $SwitchMap$com$norvirex$rdna$RDNA$RDNALDACapabilities;

    static {
        // Each entry has its own try, so if a constant is absent from the enum at run time, the
        // NoSuchFieldError affects only that entry and the other slots are still filled.
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_BIO_DOMAIN_STATE_FOR_FACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_BIO_DOMAIN_STATE_FOR_FINGERPRINT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_IS_BIO_LOCKOUT_FOR_FACE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_IS_BIO_LOCKOUT_FOR_FINGERPRINT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_IDV_SDK_VERSION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_MTD_SDK_VERSION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$security$RdnaInfoType[RdnaInfoType.RDNA_SDK_FRAMEWORK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // This final field has no initializer at its declaration, so it is allocated here, sized
        // from the enum's values().length.
        $SwitchMap$com$norvirex$rdna$RDNA$RDNALDACapabilities = new int[RDNA.RDNALDACapabilities.values().length];
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNALDACapabilities[RDNA.RDNALDACapabilities.RDNA_LDA_FACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNALDACapabilities[RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNALDACapabilities[RDNA.RDNALDACapabilities.RDNA_DEVICE_LDA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNALDACapabilities[RDNA.RDNALDACapabilities.RDNA_LDA_PATTERN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
