package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/** The device checks of SecurityScanner.runChecks, each on a device state set through Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScannerTest {
    private static final byte[] OWN_SIGNATURE = "own signing certificate".getBytes();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void secureDevice() {
        FakeKeyStores.install();
        shadowOf(context.getSystemService(DevicePolicyManager.class))
                .setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signingInfo = signedBy(OWN_SIGNATURE);
    }

    @After
    public void removeKeyStores() {
        FakeKeyStores.uninstall();
    }

    private static SigningInfo signedBy(byte[] certificate) {
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(certificate)});
        return signingInfo;
    }

    private void install(String packageName, String installer, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.signingInfo = signedBy(packageName.getBytes());
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(context.getPackageManager()).installPackage(info);
        context.getPackageManager().setInstallerPackageName(packageName, installer);
    }

    /** Every rule except the given ones is allow-listed, so only these run. */
    private SecurityScanner scanner(ThreatType... rules) {
        EnumSet<ThreatType> skipped = EnumSet.allOf(ThreatType.class);
        skipped.removeAll(Arrays.asList(rules));
        return new SecurityScanner(context, skipped.toArray(new ThreatType[0]), true, null,
                context.getPackageName(), null, null);
    }

    private static Map<ThreatType, ThreatReport> run(SecurityScanner scanner) {
        Map<ThreatType, ThreatReport> reports = new EnumMap<>(ThreatType.class);
        for (Object report : scanner.runChecks()) {
            reports.put(((ThreatReport) report).option, (ThreatReport) report);
        }
        return reports;
    }

    @Test
    public void rootScoreReportsHighAtSeventyAndMediumAtFifty() {
        assertTrue(run(scanner(ThreatType.ROOT)).isEmpty());

        install("com.topjohnwu.magisk", null);
        ThreatReport manager = run(scanner(ThreatType.ROOT)).get(ThreatType.ROOT);
        assertEquals(RiskLevel.HIGH, manager.source);
        assertEquals(ThreatCategory.DEVICE, manager.type);
        assertTrue(manager.flags.contains(1001));
        assertTrue(manager.message.contains("com.topjohnwu.magisk ROOT management app detected!"));
        assertTrue(manager.message.contains("Aggregated score is 71"));

        shadowOf(context.getPackageManager()).removePackage("com.topjohnwu.magisk");
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        ThreatReport testKeys = run(scanner(ThreatType.ROOT)).get(ThreatType.ROOT);
        assertEquals(RiskLevel.MEDIUM, testKeys.source);
        assertEquals(Arrays.asList(1007), Arrays.asList(testKeys.flags.toArray()));

        ShadowSystemProperties.override("ro.boot.verifiedbootstate", "orange");
        ThreatReport unlocked = run(scanner(ThreatType.ROOT)).get(ThreatType.ROOT);
        assertEquals(RiskLevel.HIGH, unlocked.source);
        assertTrue(unlocked.message.contains("Bootloader unlocked!"));
        assertTrue(unlocked.message.contains("Aggregated score is 150"));
    }

    @Test
    public void tamperingReportsEmulatorSignatureAndInstaller() {
        String ownHash = DigestUtils.sha256Hex(OWN_SIGNATURE);
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        SecurityScanner trusted = new SecurityScanner(context, null, false, null, context.getPackageName(),
                new String[]{"com.android.vending"}, new String[]{ownHash.toUpperCase()});
        ThreatReport clean = run(trusted).get(ThreatType.APP_TAMPERED);
        // The host's own network interfaces and files may count as an emulator; the signing
        // certificate and the installer pass.
        if (clean != null) {
            assertFalse(clean.message, clean.message.contains("certificate mismatch"));
            assertFalse(clean.message, clean.message.contains("allowed sources"));
        }

        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.sideload.store");
        SecurityScanner tampered = new SecurityScanner(context, null, false, null, context.getPackageName(),
                new String[]{"com.android.vending"}, new String[]{DigestUtils.sha256Hex("other")});
        ThreatReport report = run(tampered).get(ThreatType.APP_TAMPERED);
        assertEquals(RiskLevel.HIGH, report.source);
        assertTrue(report.message.contains("App signing certificate mismatch! Supplied is ["
                + DigestUtils.sha256Hex("other") + "] while Installed is [" + ownHash + "]"));
        assertTrue(report.message.contains(
                "com.belvatec.fn is installed from com.sideload.store but allowed sources are com.android.vending"));

        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone_x86");
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "generic_x86");
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "generic_x86");
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "goldfish");
        ThreatReport emulator = run(scanner(ThreatType.APP_TAMPERED)).get(ThreatType.APP_TAMPERED);
        // the host may add reasons of its own after the Build ones
        assertTrue(emulator.message, emulator.message.contains("Probably running in an emulated environment. See detail "));
        assertTrue(emulator.message, emulator.message.contains("Product sdk_gphone_x86 : Brand generic_x86 : Device "
                + "generic_x86 : Hardware goldfish : Emu Check Count is 4"));
    }

    @Test
    public void postureRulesReportTheDeviceSettingsAndSkipAllowListedRules() throws Exception {
        Settings.Secure.putInt(context.getContentResolver(), "adb_enabled", 1);
        Settings.Secure.putInt(context.getContentResolver(), "development_settings_enabled", 1);
        install("cm.aptoide.pt", null);
        install("com.installer.app", "com.android.vending", "android.permission.REQUEST_INSTALL_PACKAGES");
        install("com.admin.app", "com.android.vending");
        shadowOf(context.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName("com.admin.app", "com.admin.app.Admin"));
        shadowOf(context.getSystemService(DevicePolicyManager.class))
                .setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED);
        install("com.reader.app", "com.android.vending");
        Settings.Secure.putString(context.getContentResolver(), "enabled_accessibility_services",
                "com.reader.app/com.reader.app.ReaderService");
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        ShadowSystemProperties.override("ro.build.selinux", "0");
        java.security.KeyPair key = FakeKeyStores.ecKeyPair();
        java.security.cert.X509Certificate userCa = FakeKeyStores.certificate("user CA", key.getPublic(), "user CA", key.getPrivate(), null, null);
        java.security.cert.X509Certificate trustedCa = FakeKeyStores.certificate("trusted CA", key.getPublic(), "trusted CA", key.getPrivate(), null, null);
        FakeKeyStores.caCertificates.put("user:1", userCa);
        FakeKeyStores.caCertificates.put("user:2", trustedCa);
        FakeKeyStores.caCertificates.put("system:3", FakeKeyStores.certificate("system CA", key.getPublic(), "system CA", key.getPrivate(), null, null));

        SecurityScanner scanner = new SecurityScanner(context,
                new ThreatType[]{ThreatType.ROOT, ThreatType.APP_TAMPERED, ThreatType.DEV_MODE_ENABLED}, true,
                null, context.getPackageName(), null, null);
        scanner.minApiLevel = Build.VERSION.SDK_INT + 1;
        scanner.accessibilityEnabled = true;
        scanner.setCertificates(new String[]{DigestUtils.sha1Hex(trustedCa.getEncoded())});
        Map<ThreatType, ThreatReport> reports = run(scanner);

        assertEquals(EnumSet.of(ThreatType.USB_DEBUGGING_ENABLED, ThreatType.THIRD_PARTY_STORES,
                ThreatType.APP_FROM_UNKNOWN_SOURCE, ThreatType.UNKNOWN_SOURCE_INSTALLATION,
                ThreatType.DEVICE_ADMIN_LIST, ThreatType.DEVICE_ENCRYPTED, ThreatType.DEVICE_ACCESSIBILITY_OPTION,
                ThreatType.SCREEN_PASS_CODE_NOT_PRESENT, ThreatType.OUT_OF_DATE_OS, ThreatType.SE_LINUX_SECURITY,
                ThreatType.FAKE_SSL_CERTIFICATES), reports.keySet());
        assertEquals("cm.aptoide.pt", reports.get(ThreatType.THIRD_PARTY_STORES).reportPackages.get(0).packageName);
        assertEquals("cm.aptoide.pt", reports.get(ThreatType.APP_FROM_UNKNOWN_SOURCE).reportPackages.get(0).packageName);
        assertEquals("com.installer.app", reports.get(ThreatType.UNKNOWN_SOURCE_INSTALLATION).reportPackages.get(0).packageName);
        assertEquals("com.admin.app", reports.get(ThreatType.DEVICE_ADMIN_LIST).reportPackages.get(0).packageName);
        assertEquals("com.reader.app", reports.get(ThreatType.DEVICE_ACCESSIBILITY_OPTION).reportPackages.get(0).packageName);
        assertTrue(reports.get(ThreatType.DEVICE_ENCRYPTED).message.endsWith("Device is not encrypted. Status is 0"));
        assertTrue(reports.get(ThreatType.SE_LINUX_SECURITY).message.contains("SELinux is not enforcing!"));
        assertEquals(Arrays.asList(userCa), reports.get(ThreatType.FAKE_SSL_CERTIFICATES).badCertificates);
        assertTrue(reports.get(ThreatType.FAKE_SSL_CERTIFICATES).message.contains(DigestUtils.sha1Hex(userCa.getEncoded())));
    }

    @Test
    public void hardwareAttestationChecksTheKeyAndChallengeOfKeyAttestation() {
        KeyAttestation attestation = new KeyAttestation();
        SecurityScanner verified = scanner(ThreatType.ROOT);
        verified.challenge = attestation.alias;
        verified.nonce = attestation.challenge;
        assertNull(run(verified).get(ThreatType.ROOT));

        SecurityScanner otherChallenge = scanner(ThreatType.ROOT);
        otherChallenge.challenge = attestation.alias;
        otherChallenge.nonce = KeyAttestation.randomString();
        ThreatReport mismatch = run(otherChallenge).get(ThreatType.ROOT);
        assertEquals(RiskLevel.HIGH, mismatch.source);
        assertTrue(mismatch.flags.contains(10011));
        assertTrue(mismatch.message.contains("Unable to verify HW certificate chain"));
        assertTrue(mismatch.message.contains("Attestation challenge mismatch"));

        FakeKeyStores.deviceLocked = false;
        KeyAttestation unlockedKey = new KeyAttestation();
        SecurityScanner unlocked = scanner(ThreatType.ROOT);
        unlocked.challenge = unlockedKey.alias;
        unlocked.nonce = unlockedKey.challenge;
        ThreatReport report = run(unlocked).get(ThreatType.ROOT);
        assertEquals(RiskLevel.HIGH, report.source);
        assertTrue(report.message.contains("Bootloader is unlocked"));
        assertTrue(report.message.contains("Aggregated score is 70"));

        // a key store that can't be read gives no verified boot either
        FakeKeyStores.uninstall();
        SecurityScanner noKeyStore = scanner(ThreatType.ROOT);
        noKeyStore.challenge = attestation.alias;
        noKeyStore.nonce = attestation.challenge;
        assertTrue(run(noKeyStore).get(ThreatType.ROOT).flags.contains(10011));
    }
}
