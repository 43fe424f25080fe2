package app.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's threat SDK id: a random UUID kept under "uuid" in the "mtd_device_" preferences.
 */
public final class DeviceIdStore {

    /**
     * Stores a new UUID when none is stored yet; an existing one is kept.
     */
    public static void ensureUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mtd_device_", Context.MODE_PRIVATE);
        if (prefs.getString("uuid", null) == null) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }
}
