/*
 * Switch lookup tables for RDNAMethodID and RDNAErrorID. Each array has one slot per enum
 * constant, indexed by ordinal, and holds the case number used by switch statements on that enum.
 * The sixteen listed method IDs get 1 through 16 in listing order, and the three listed error IDs
 * get 1 through 3. Every other constant's slot stays 0, which matches none of these numbers.
 * Example: the slot for RDNA_METH_LOGOFF holds 10, and the slot for RDNA_ERR_GENERIC_ERROR holds
 * 3.
 */
package com.norvirex.rdna;

public abstract class RdnaMethodSwitchMaps {
    /**
     * Sized from values().length when the class initializes, so every constant present at run time
     * has a slot, including ones that aren't mapped.
     */
    public static final int[] $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID = new int[RDNA.RDNAMethodID.values().length];
    public static final int[] $SwitchMap$com$norvirex$rdna$RDNA$RDNAErrorID;

    static {
        // Separate try blocks mean a constant missing at run time doesn't stop the rest of the
        // static initializer. Its slot simply isn't set.
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_INITIALIZE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_TERMINATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_GET_CONFIG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_GET_ALL_CHALLENGES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_UPDATE_CHALLENGE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_GET_POST_LOGIN_CHALLENGES.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_CHECK_CHALLENGE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_LOGOFF.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_GET_DEVICE_DETAILS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_UPDATE_DEVICE_DETAILS.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_GET_NOTIFICATIONS.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_UPDATE_NOTIFICATION.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_GET_NOTIFICATION_HISTORY.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // RDNA_METH_NONE gets its own case number, 16, which keeps it distinct from the 0 of
            // an unmapped constant.
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAMethodID[RDNA.RDNAMethodID.RDNA_METH_NONE.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        // This final field has no initializer at its declaration, so the static block must assign
        // it exactly once. That happens here, before the error entries are filled in.
        $SwitchMap$com$norvirex$rdna$RDNA$RDNAErrorID = new int[RDNA.RDNAErrorID.values().length];
        try {
            // Only these three error IDs receive case numbers. Every other error ID maps to 0.
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAErrorID[RDNA.RDNAErrorID.RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAErrorID[RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norvirex$rdna$RDNA$RDNAErrorID[RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
