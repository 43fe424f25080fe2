package app.security;

/**
 * Codes aren't unique: 10011 belongs to two constants, so a code alone can't identify
 * one failure.
 */
public enum RootCheckFailure {
    ROOT_MANAGEMENT_APPS_CHECK_FAIL(1001),
    POTENTIALLY_DANGEROUS_APPS_CHECK_FAIL(1002),
    SU_BINARY_CHECK_FAIL(1003),
    BUSY_BOX_CHECK_FAIL(1004),
    DANGEROUS_PROPS_CHECK_FAIL(1005),
    RW_PATH_CHECK_FAIL(1006),
    TEST_KEYS_CHECK_FAIL(1007),
    ROOT_NATIVE_CHECK_FAIL(1008),
    MAGISK_BINARY_CHECK_FAIL(1009),
    SAFETY_NET_CHECK_FAIL(10010),
    PLAY_INTEGRITY_CHECK_FAIL(10011),
    HW_KEY_ATTESTATION(10011),
    ZYGISK_FAIL(10012),
    ZYGOTE_FAIL(10013);

    RootCheckFailure(int value) {
        this.value = value;
    }

    private int value;

    public final int getValue() {
        return value;
    }
}
