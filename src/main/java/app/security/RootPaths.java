package app.security;

/**
 * System paths the root checks look at.
 */
public abstract class RootPaths {

    /** Mount points that must never be mounted read-write. */
    public static final String[] mountPoints = new String[]{
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor/bin",
            "/sbin",
            "/etc"
    };

    /** Folders where root binaries are installed; each ends with '/'. */
    public static final String[] binaryDirs = new String[]{
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/cache/",
            "/data/",
            "/dev/"
    };
}
