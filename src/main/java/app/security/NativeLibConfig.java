package app.security;

import android.content.Context;

/**
 * Holds an Android context next to a fixed single-entry list of native library names.
 */
public final class NativeLibConfig {
    public static final String[] libraryNames = new String[]{"dexlib"};
    public final Context context;

    public NativeLibConfig(Context context) {
        this.context = context;
    }
}
