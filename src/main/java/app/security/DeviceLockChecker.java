package app.security;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Whether the device has a secure lock screen (PIN, pattern or password).
 */
public final class DeviceLockChecker {

    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
