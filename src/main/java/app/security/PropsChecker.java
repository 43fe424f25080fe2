package app.security;

import android.os.SystemProperties;

/**
 * Reads the boot and runtime system properties that root tools change. Each method returns a bit
 * set: 2 bootloader unlocked, 4 boot image self-signed, 8 RIRU loaded, 0x10 props reset by
 * resetprop.
 */
public abstract class PropsChecker {

    /** Bootloader state: 2 when unlocked (orange), 4 when self-signed (yellow). */
    public static int readPropFlags() {
        int flags = 0;
        String bootState = SystemProperties.get("ro.boot.verifiedbootstate", "");
        if (bootState.equals("orange")
                || SystemProperties.get("ro.boot.flash.locked", "").equals("0")
                || SystemProperties.get("ro.boot.vbmeta.device_state", "").equals("unlocked")) {
            flags |= 2;
        }
        if (bootState.equals("yellow")) {
            flags |= 4;
        }
        return flags;
    }

    /**
     * 8 when RIRU took over the native bridge. 0x10 when the boot state reads green although the
     * bootloader is unlocked, which only a reset property gives.
     */
    public static int readExtraPropFlags() {
        int flags = 0;
        if (SystemProperties.get("ro.dalvik.vm.native.bridge", "").contains("riru")) {
            flags |= 8;
        }
        if (SystemProperties.get("ro.boot.verifiedbootstate", "").equals("green")
                && (SystemProperties.get("ro.boot.flash.locked", "").equals("0")
                || SystemProperties.get("ro.boot.vbmeta.device_state", "").equals("unlocked"))) {
            flags |= 0x10;
        }
        return flags;
    }
}
