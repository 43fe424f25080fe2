/*
 * Builds a lookup table, filled once in a static initializer, that turns a ThreatType ordinal into
 * a fixed case number from 1 to 32 for use in switch statements. The array is sized from
 * ThreatType.values(), so every constant has a slot, and any constant not listed keeps the default
 * 0, which matches no case number. Each assignment sits in its own try block catching
 * NoSuchFieldError, so a listed constant that is absent at run time leaves only its own slot at 0
 * while the others are still filled.
 */
package app.security;

/**
 * Maps {@link ThreatType} ordinals to switch case indices
 * */
public abstract class ThreatTypeIndexMap {
    /**
     * Indexed by ordinal and holding the case number: whatever ordinal MALWARE has, that slot
     * holds 6. The case numbers stay fixed even if constants are reordered, because each slot is
     * found through ordinal() when the class loads.
     */
    public static final int[] INDEX_MAP = new int[ThreatType.values().length];

    static {
        // Each entry is wrapped separately; one shared try would stop at the first missing
        // constant and leave every later slot at 0.
        try {
            INDEX_MAP[ThreatType.NETWORK_MITM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.NETWORK_SSL_STRIPPING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.APP_REPACKAGED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.ROOT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.PINEAPPLE_WIFI.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.MALWARE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.MALICIOUS_IP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.CAPTIVE_PORTAL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.WIFI_CONNECTION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.UNKNOWN_SOURCE_INSTALLATION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.USB_DEBUGGING_ENABLED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.DEV_MODE_ENABLED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.FAKE_SSL_CERTIFICATES.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.THIRD_PARTY_STORES.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.DEVICE_ADMIN_LIST.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.DEVICE_ENCRYPTED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.SCREEN_PASS_CODE_NOT_PRESENT.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.ROUGE_WIFI.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.OUT_OF_DATE_OS.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.APP_BLACK_LIST.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.SYSTEM_EVENT.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.APP_TAMPERED.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.SE_LINUX_SECURITY.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.FAKE_CORPORATE_WIFI.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.DEVICE_ACCESSIBILITY_OPTION.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.NETWORK_CONTENT_MANIPULATION.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.APP_FROM_UNKNOWN_SOURCE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.EXTERNAL_DISPLAY.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.SAFETY_NET_MISSING.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.PHA_DISABLED.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX_MAP[ThreatType.REMOTE_ACCESS.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            // A newly added ThreatType constant keeps slot value 0 until a block with an unused
            // number, such as 33, is added here.
            INDEX_MAP[ThreatType.UNSECURE_WIFI.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
    }
}
