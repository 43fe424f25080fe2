package app.security;

import android.content.Context;

import java.io.File;
import java.util.Objects;

public abstract class MonoLibraryCheck {
    /** Returns true when the app's native library dir holds at least three "libmono" libraries. */
    public static boolean hasMonoLibraries(Context context) {
        // list() gives null when the directory cannot be read. requireNonNull turns that into a
        // NullPointerException.
        String[] list = new File(context.getApplicationInfo().nativeLibraryDir).list();
        Objects.requireNonNull(list);
        int i2 = 0;
        for (String str : list) {
            if (str.startsWith("libmono")) {
                i2++;
            }
        }
        return i2 >= 3;
    }
}
