package app.security;

/**
 * Packages and binary folders that give a rooted device away.
 */
public abstract class RootIndicators {

    /** Apps that grant or manage root. */
    public static final String[] rootManagementApps = new String[]{
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot"
    };

    /** Apps that need root to patch or hide other apps. */
    public static final String[] dangerousApps = new String[]{
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.chelpus.luckypatcher",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro",
            "com.android.vending.billing.InAppBillingService.COIN"
    };

    /** Folders where a su binary is put; each ends with '/'. */
    public static final String[] rootPrefixes = RootPaths.binaryDirs;
}
