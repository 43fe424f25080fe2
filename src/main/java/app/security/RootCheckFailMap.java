/*
 * Lookup table from RootCheckFailure ordinals to case numbers 1 to 14, filled once when the class
 * is first initialized. Slots are indexed by ordinal rather than by getValue, so
 * PLAY_INTEGRITY_CHECK_FAIL and HW_KEY_ATTESTATION, which share code 10011, still get the distinct
 * cases 7 and 12. A slot left at 0 matches no case.
 */
package app.security;

public abstract class RootCheckFailMap {
    // Position of each failure kind in a switch over RootCheckFailure
    public static final int[] $SwitchMap$te$RootCheckFailure = new int[RootCheckFailure.values().length];

    static {
        // Each store sits in its own try so that, if a constant is absent from the enum at run
        // time, the NoSuchFieldError skips only that slot and the rest still fill.
        try {
            // Example: SU_BINARY_CHECK_FAIL is third in the enum, ordinal 2, so slot 2 holds case
            // 4; the case order here differs from the declaration order.
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.ROOT_MANAGEMENT_APPS_CHECK_FAIL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.POTENTIALLY_DANGEROUS_APPS_CHECK_FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.DANGEROUS_PROPS_CHECK_FAIL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.SU_BINARY_CHECK_FAIL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.ROOT_NATIVE_CHECK_FAIL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.MAGISK_BINARY_CHECK_FAIL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.PLAY_INTEGRITY_CHECK_FAIL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.ZYGOTE_FAIL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.SAFETY_NET_CHECK_FAIL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.TEST_KEYS_CHECK_FAIL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.RW_PATH_CHECK_FAIL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.HW_KEY_ATTESTATION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.BUSY_BOX_CHECK_FAIL.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$te$RootCheckFailure[RootCheckFailure.ZYGISK_FAIL.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
    }
}
