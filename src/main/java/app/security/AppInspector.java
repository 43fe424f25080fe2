/*
 * Reads package metadata from the Android PackageManager and turns it into AppInfo records, APK
 * digests and certificate hash arrays. buildAppInfoByPackage and buildAppInfo gather label,
 * version, size, uid, paths, installer, install time, certificate hashes and the system and
 * preloaded flags, calling getCertificateHashes for the hashes. isSideloaded then classifies a
 * built record from its installer and those two flags. The instance keeps only the PackageManager
 * and its own package name, which listThirdPartyApps needs; every other method is static. When a
 * package lookup fails, the builders, the digest and hash methods and isPackageInstalled return
 * null, a partly filled record or false instead of throwing.
 */
package app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Pair;

import com.calveria.log.KLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppInspector {
    public final PackageManager packageManager;
    public final String ownPackageName;

    public AppInspector(Context context) {
        packageManager = context.getPackageManager();
        ownPackageName = context.getPackageName();
    }

    /**
     * True only when all three conditions hold: the installer is not com.android.vending (a null
     * installer counts as not), and neither isSystemApp nor isPreloaded is set. Example: installer
     * null with both flags false gives true; a record with isSystemApp set gives false whatever
     * its installer is.
     */
    public  static  boolean isSideloaded(AppInfo appInfo) {
        return !(appInfo.installerPackageName != null && appInfo.installerPackageName.equals("com.android.vending")) && !appInfo.isSystemApp && !appInfo.isPreloaded;
    }

    /**
     * Returns null when one of the first lookups fails, because ai is still null when the outer
     * catch runs. If a lookup inside the inner block fails, the record comes back holding only the
     * fields set before that call.
     */
    public static    AppInfo buildAppInfoByPackage(PackageManager pm, String packageName) {
        AppInfo ai = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            String name = pm.getApplicationLabel(info).toString();
            String version = String.valueOf(packageInfo.versionName);
            String versionCode = String.valueOf(packageInfo.versionCode);
            ai = new AppInfo(packageName,versionCode);

            try {
                // Size is the base APK plus every split APK. Example: a 10 MB base with splits of
                // 2 MB and 1 MB gives 13 MB. File.length returns 0 for a path that does not exist,
                // so such a path adds nothing.
                long apkSz = new File(info.publicSourceDir).length();

                String[] splitPublicSourceDirs = info.splitPublicSourceDirs;
                if (splitPublicSourceDirs != null) {
                    for (String splitPublicSourceDir : splitPublicSourceDirs) {
                        apkSz += new File(splitPublicSourceDir).length();
                    }
                }

           ai.apkSize = apkSz;
           ai.name = name;
           ai.versionCode = versionCode;
           ai.versionName = version;
            ai.uid = info.uid;
            ai.nativeLibraryDir = info.nativeLibraryDir;
            ai.installerPackageName = pm.getInstallerPackageName(packageName);
           ai.sourceDir = info.sourceDir;
            // The returned array is copied into the record; a null result leaves certificateHashes
            // null.
            String[] certificateHashes = getCertificateHashes(pm, packageName);
            if (certificateHashes != null) {
               ai.certificateHashes = Arrays.copyOf(certificateHashes, certificateHashes.length);
            }
            else {
                ai.certificateHashes = null;
            }
            ai.firstInstallTime = packageInfo.firstInstallTime;
            // A second getPackageInfo call supplies the ApplicationInfo whose FLAG_SYSTEM bit sets
            // isSystemApp. FLAG_SYSTEM marks an app installed in the system image.
            ApplicationInfo applicationInfo = pm.getPackageInfo(ai.packageName, 0).applicationInfo;
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                ai.isSystemApp = true;
            }

            // A source path under /system/ sets isPreloaded independently of FLAG_SYSTEM, so an
            // app can have either flag, both or neither.
            if (info.sourceDir.startsWith("/system/")) {
                ai.isPreloaded = true;
            }

            } catch (PackageManager.NameNotFoundException ignored) {}

        } catch (PackageManager.NameNotFoundException e)
        {
        }
        return ai;
    }

    /**
     * Streams the APK at sourceDir through SHA-256 and returns the digest as lowercase hex.
     * Returns null if the path lookup fails or if any Throwable occurs while reading or hashing.
     * The finally block closes the stream either way.
     */
    public static String computeApkSha256(PackageManager pm, String packageName) {
        String apkSha256 = null;
        String path = null;
        try {
            path = pm.getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException ex) {
            KLog.e("unable to get APK path");
        }

        if( path != null ) {
            InputStream is = null;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                is = new FileInputStream(path);
                byte[] buffer = new byte[8192];
                int read = 0;
                // read returns -1 at end of stream, which ends the loop; each pass feeds the
                // digest only the bytes actually read.
                while ((read = is.read(buffer, 0, buffer.length)) >= 0)
                    md.update(buffer, 0, read);

                byte[] apkByteArray = md.digest();
                // Capacity is two hex characters per digest byte, 32 << 1 = 64. Masking with 0xFF
                // makes %02x print a byte of -1 as ff rather than a sign-extended value.
                StringBuilder stringBuilder = new StringBuilder(apkByteArray.length << 1);
                for (byte b : apkByteArray) {
                    stringBuilder.append(String.format("%02x",b & 0xFF));
                }
                apkSha256 = stringBuilder.toString();
            } catch (Throwable e) {
                KLog.e("unable to get apk sha 256 hash " + packageName );
                KLog.e(e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        KLog.e("unable to close stream");
                    }
                }
            }

        }

        return apkSha256;
    }

    /**
     * Returns one hash string per signer certificate, in the order the signing info lists them.
     * Returns null when the package is missing or no signatures come back. With several signers it
     * takes the current APK signers. With one signer it takes the signing certificate history,
     * which can also hold rotated past certificates, so the array can have more than one entry in
     * either case.
     */
    public static    String[] getCertificateHashes(PackageManager pm, String packageName) {
        String[] certificateHashes = null;
        Signature[] signatures = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);

            if (packageInfo.signingInfo.hasMultipleSigners()) {
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                if (packageInfo.signingInfo.hasPastSigningCertificates()) {
                    KLog.d(String.format("%s has past signing certificates", packageName));
                }
                signatures = packageInfo.signingInfo.getSigningCertificateHistory();
            }

            if (signatures == null) {
                return null;
            }

            // Each signature is parsed as an X.509 certificate and its encoded form is hashed with
            // Hashes.sha1Hex. If parsing fails, that slot stays null and the loop moves on.
            certificateHashes = new String[signatures.length];
            for (int k = 0; k < signatures.length; k++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[k].toByteArray());
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                    certificateHashes[k] = Hashes.sha1Hex(cert.getEncoded());
                } catch (CertificateException ex) {
                    KLog.e("unable to get app certificate");
                }

            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return certificateHashes;
    }

    /**
     * Unlike buildAppInfoByPackage, this never returns null, because the record is created before
     * any lookup. For a missing package it comes back with only packageName set, or with whatever
     * fields were filled before the failing call.
     */
    public static  AppInfo buildAppInfo(PackageManager pm, ApplicationInfo mApplicationInfo) {

        AppInfo ai = new AppInfo(mApplicationInfo.packageName);
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mApplicationInfo.packageName, 0);
            String name = pm.getApplicationLabel(mApplicationInfo).toString();
            String apkPath = mApplicationInfo.publicSourceDir;
            long apkSz = new File(apkPath).length();
            String[] splitPublicSourceDirs = mApplicationInfo.splitPublicSourceDirs;
            if (splitPublicSourceDirs != null) {
                for (String splitPublicSourceDir : splitPublicSourceDirs) {
                    apkSz += new File(splitPublicSourceDir).length();
                }
            }

           ai.apkSize = apkSz;

           ai.versionName = String.valueOf(packageInfo.versionName);
           ai.versionCode = String.valueOf(packageInfo.versionCode);
           ai.uid = mApplicationInfo.uid;
           ai.nativeLibraryDir = mApplicationInfo.nativeLibraryDir;
           ai.name = name;
           ai.installerPackageName = pm.getInstallerPackageName(mApplicationInfo.packageName);
           ai.sourceDir = mApplicationInfo.sourceDir;
           ai.firstInstallTime = pm.getPackageInfo(ai.packageName,0).firstInstallTime;
           String[] certificateHashes = getCertificateHashes(pm, mApplicationInfo.packageName);
            if (certificateHashes != null) {
               ai.certificateHashes = Arrays.copyOf(certificateHashes, certificateHashes.length);
            }
            else {
                ai.certificateHashes = null;
            }
            ApplicationInfo applicationInfo = pm.getPackageInfo(ai.packageName, 0).applicationInfo;
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                ai.isSystemApp = true;
            }

            if (mApplicationInfo.sourceDir.startsWith("/system/")) {
                ai.isPreloaded = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ai;
    }


    /**
     * Lists each installed application that is neither this app nor flagged FLAG_SYSTEM, as pairs
     * of package name and installer package name. The installer in a pair can be null.
     */
    public final ArrayList<Pair<String, String>> listThirdPartyApps() {
        ArrayList<Pair<String, String>> apps = new ArrayList<>();
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
        for (int i = 0; i < applicationInfos.size(); i++) {
            String packageName = applicationInfos.get(i).packageName;
            if (!packageName.equals(ownPackageName) && ((applicationInfos.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                apps.add(new Pair<>(applicationInfos.get(i).packageName, packageManager.getInstallerPackageName(applicationInfos.get(i).packageName)));
            }
        }
        return apps;
    }

    /**
     * On API 33 (TIRAMISU) and later this uses the ApplicationInfoFlags overload, and before that
     * the int-flag overload. found becomes true only when the lookup returns without
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean found = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
            }
            else {
                context.getPackageManager().getApplicationInfo(packageName, 0);
            }
            found = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return found;
    }

}
