/*
 * Filled in once, when the class is first initialised, and then used read-only by switches on
 * RootCheckFailure. It maps thirteen of the enum's constants to the case numbers 1 to 13 and
 * leaves every other slot at 0, which matches no case.
 */
package app.security;

/**
 * Switch lookup table from {@link RootCheckFailure} constants to case indices.
 */
public abstract class CheckResultMap {
    /**
     * The array is sized from RootCheckFailure.values().length, so every ordinal of the enum at
     * run time is a valid index. For example, if SU_BINARY_CHECK_FAIL has ordinal 2, slot 2 holds
     * 3.
     */
    public static final int[] $SwitchMap$te$IntegrityCheckFailure = new int[RootCheckFailure.values().length];

    static {
        // Each assignment has its own try block, so if a constant is missing from the enum at run
        // time, only that one entry is skipped and stays 0, and the other mappings are still set.
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.ROOT_MANAGEMENT_APPS_CHECK_FAIL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.POTENTIALLY_DANGEROUS_APPS_CHECK_FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.SU_BINARY_CHECK_FAIL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.BUSY_BOX_CHECK_FAIL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.DANGEROUS_PROPS_CHECK_FAIL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.RW_PATH_CHECK_FAIL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.TEST_KEYS_CHECK_FAIL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.ROOT_NATIVE_CHECK_FAIL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.HW_KEY_ATTESTATION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.ZYGISK_FAIL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.ZYGOTE_FAIL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.MAGISK_BINARY_CHECK_FAIL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            // PLAY_INTEGRITY_CHECK_FAIL takes the highest case number, 13, and this assignment is
            // the last one, so the table is complete once this block runs.
            $SwitchMap$te$IntegrityCheckFailure[RootCheckFailure.PLAY_INTEGRITY_CHECK_FAIL.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
    }
}
