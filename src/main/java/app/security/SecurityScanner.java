/*
 * Turns a set of device posture rules into ThreatReport objects: runChecks first makes sure the
 * shared DeviceFindings exists, then visits each rule in a fixed order, skips the ones
 * isRuleEnabled rejects, and appends at most one report per rule. The root rule folds many
 * weighted RootDetector sub-checks into one score, and that score picks the risk level. Other
 * rules read the setter-supplied allow lists, the certificate list and plain fields such as
 * minApiLevel, nonce and challenge, so callers should set these before runChecks. Flags written to
 * scanState (debugMode, adbEnabled, rooted) are never cleared here.
 */
package app.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.calveria.log.KLog;
import com.tab.ui.JackN;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the device checks selected by ThreatType and returns one ThreatReport per failing rule. Scan
 * state is built lazily on first use and then reused across runs, so flags set on it by one run
 * are still set in the next.
 */
public final class SecurityScanner extends AbstractChecker {

    /**
     * When false, isRuleEnabled lets every rule run whatever checks holds; when true, the rules
     * listed in checks are the ones skipped.
     */
    public final boolean enforced;
    public final String appId;
    public final String basePath;
    public final String[] knownPaths;
    /**
     * A private copy of the caller's array, or null when none was given; it is read here only in
     * ensureScanState, on its first call.
     */
    public String[] trustedHashes;
    /**
     * Null until ensureScanState runs; after that, the same instance serves every later runChecks
     * call.
     */
    public DeviceFindings scanState;
    /**
     * Guarded by the lock on this in ensureScanState; it flips to false once and never back, so at
     * most one state is built per scanner.
     */
    public boolean stateNotInitialized = true;

    /**
     * Copies trustedHashes so that edits to the caller's array do not reach the scan state;
     * basePath and knownPaths are kept by reference.
     */
    public SecurityScanner(Context context,
                              ThreatType[] checks,
                              boolean deviceScan,
                              String appId,
                              String basePath,
                              String[] knownPaths,
                              String[] trustedHashes) {
        super(context, checks);
        this.enforced = deviceScan;
        this.appId = appId;
        this.basePath = basePath;
        this.knownPaths = knownPaths;
        if(trustedHashes != null) {
            this.trustedHashes = Arrays.copyOf(trustedHashes, trustedHashes.length);
        }
    }

    /**
     * A rule is skipped only when exclusion is enforced and the rule is listed in the checks.
     */
    public final boolean isRuleEnabled(ThreatType rule) {
        // Example: with checks {ROOT} and enforced true, ROOT returns false and APP_TAMPERED
        // returns true; with enforced false, both return true. A null checks array enables every
        // rule.
        boolean excluded = false;
        if (checks != null) {
            for (ThreatType check : checks) {
                if (check == rule && enforced) {
                    excluded = true;
                    break;
                }
            }
        }
        return !excluded;
    }

    public final void ensureScanState() {
        // Locking on this makes concurrent first calls build only one DeviceFindings; without it,
        // two threads could both see the flag still set and each construct a state.
        synchronized (this) {
            if (stateNotInitialized) {
                scanState = new DeviceFindings(context, basePath, knownPaths, trustedHashes);
                stateNotInitialized = false;
            }
        }
    }

    // Setters

    public String[] adminAllowList = null;
    /**
     * Stores a copy, so later edits to the caller's array do not change which admins are exempt;
     * null clears the list, so every non-system admin other than this app is reported.
     */
    public final void setAdminAllowList(String[] adminAllowList) {
        if (adminAllowList != null) {
            this.adminAllowList = Arrays.copyOf(adminAllowList, adminAllowList.length);
        } else {
            this.adminAllowList = null;
        }
    }

    public String[] allowedPackages = null;
    /**
     * Copied like the admin list; the unknown-installer, store, unknown-source and accessibility
     * rules share it, and null means the first three exempt no package.
     */
    public final void setAllowedPackages(String[] allowedPackages) {
        if (allowedPackages != null) {
            this.allowedPackages = Arrays.copyOf(allowedPackages, allowedPackages.length);
        } else {
            this.allowedPackages = null;
        }
    }

    public String[] certificates = null;
    /**
     * Copied on set and passed unchanged to DeviceFindings.loadFakeCertificates by the certificate
     * rule, null included.
     */
    public final void setCertificates(String[] certificates) {
        if (certificates != null) {
            this.certificates = Arrays.copyOf(certificates, certificates.length);
        } else {
            this.certificates = null;
        }
    }

    /**
     * The -1 defaults stay until callers assign these fields; minApiLevel feeds the OS version
     * rule and lastBootTime feeds RootDetector.
     */
    public int minApiLevel = -1;
    public long lastBootTime = -1L;
    /**
     * nonce and challenge go to hardware attestation and to EnvironmentChecker; deviceId goes to
     * RootDetector.
     */
    public String nonce;
    public String challenge;
    public String deviceId;
    /**
     * accessibilityEnabled must be true for the accessibility rule to report anything;
     * allowUnknownInstaller lets system packages with the install permission be reported too.
     */
    public boolean accessibilityEnabled = false;
    public boolean allowUnknownInstaller = false;

    /**
     * Returns a new list on each call, with ThreatReport objects in the order of the blocks below;
     * an empty list means no enabled rule failed.
     */
    public final ArrayList runChecks() {
        DeviceFindings state;

        ArrayList threats = new ArrayList();

        // Every block below reads scanState, so it must exist before any rule runs.
        ensureScanState();

        if (isRuleEnabled(ThreatType.ROOT)) {
            state = scanState;
            // Start of device check
            int score = 0;
            boolean makeReport = false;
            boolean makeCheck = false;
            boolean hwIntact = true;

            // One detector gathers findings from every sub-check, and its findings list later
            // becomes the report text.
            RootDetector detector = new RootDetector(state.context, deviceId, lastBootTime, appId);

            // Offenses
            EnumSet<RootCheckFailure> offenses = EnumSet.allOf(RootCheckFailure.class);
            // Collects the integer code of each failed sub-check; these codes become the flags of
            // the root report.
            final HashSet<Integer> offenseMap = new HashSet<>();
            for (RootCheckFailure offense : offenses) {
                boolean guilty;
                switch (offense) {
                    case ROOT_MANAGEMENT_APPS_CHECK_FAIL: {
                        final List<String> rootManagementApps = new ArrayList<>();
                        rootManagementApps.addAll(Arrays.asList(RootIndicators.rootManagementApps));
                        guilty = detector.hasRootManagementApp(rootManagementApps);
                        break;
                    }
                    case POTENTIALLY_DANGEROUS_APPS_CHECK_FAIL: {
                        final List<String> potentiallyDangerousApps = new ArrayList<>();
                        potentiallyDangerousApps.addAll(Arrays.asList(RootIndicators.dangerousApps));
                        // The same detector method serves both app lists; only the indicator list
                        // handed to it differs.
                        guilty = detector.hasRootManagementApp(potentiallyDangerousApps);
                        break;
                    }
                    case ROOT_NATIVE_CHECK_FAIL:
                        // Takes exactly the first ten entries of RootIndicators.rootPrefixes, each
                        // with su appended, so that array must hold at least ten entries or this
                        // loop throws ArrayIndexOutOfBoundsException.
                        final String[] paths = new String[10];
                        for (int i = 0; i < 10; i++) {
                            paths[i] = RootIndicators.rootPrefixes[i] + "su";
                        }
                        JackN jackN = new JackN();
                        jackN.setLogDebugMessages(true);
                        // Any positive count from the native probe fails the check and adds one
                        // finding.
                        if (jackN.checkForR(paths) > 0) {
                            detector.findings.add("Native test for binaries responsible for rooting found!");
                            guilty = true;
                        } else {
                            guilty = false;
                        }
                        break;
                    case SU_BINARY_CHECK_FAIL:
                        guilty  = detector.hasRootBinary("su");
                        break;
                    case BUSY_BOX_CHECK_FAIL:
                        guilty  = detector.hasRootBinary("busybox");
                        break;
                    case DANGEROUS_PROPS_CHECK_FAIL:
                        guilty  = detector.checkSystemProps();
                        break;
                    case RW_PATH_CHECK_FAIL:
                        guilty  = detector.hasWritableMounts();
                        break;
                    case TEST_KEYS_CHECK_FAIL: {
                        guilty = false;
                        final String buildTags = Build.TAGS;
                        // The Java-visible tags are checked first, and the native check runs only
                        // when they lack test-keys, so this case adds at most one finding.
                        if (buildTags != null && buildTags.contains("test-keys")) {
                            detector.findings.add("`test-keys` tag was found inside build tags (android.os.Build.TAGS)");
                            guilty = true;
                        } else {
                            com.tab.ui.JackN jackN2 = new com.tab.ui.JackN();
                            if (jackN2.checkBuildT() > 0) {
                                detector.findings.add("`test-keys` tag was found inside build tags (android.os.Build.TAGS), convicted by native check!");
                                guilty = true;
                            }
                        }
                        break;
                    }
                    case HW_KEY_ATTESTATION: {
                        AttestationResult result = detector.checkHwAttestation(nonce, challenge);
                        // intact and nonCompliant are copied out before the branch so that
                        // ZYGOTE_FAIL can use them even when this check fails.
                        hwIntact = result.intact;
                        makeCheck = result.nonCompliant;
                        // A broken attestation fails the check at once and skips the package
                        // search below.
                        if (!hwIntact) {
                            guilty = true;
                            break;
                        }
                        guilty = false;
                        // The package search runs only when the attestation result asks for it.
                        if (result.magiskCheck) {
                            synchronized (detector) {
                                String magiskPackage = null;
                                try {
                                    Intent intent = new Intent("android.intent.action.UID_REMOVED");
                                    PackageManager packageManager = detector.context.getPackageManager();
                                    // Look for an app that can install and list packages and listens for its own updates
                                    for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, 66)) {
                                        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                                        String[] requestedPermissions = detector.context.getPackageManager()
                                                .getPackageInfo(packageName, 4096).requestedPermissions;
                                        if (requestedPermissions == null) {
                                            continue;
                                        }
                                        boolean canInstall = false;
                                        boolean canQuery = false;
                                        for (String permission : requestedPermissions) {
                                            if (permission.equalsIgnoreCase("android.permission.REQUEST_INSTALL_PACKAGES")) {
                                                canInstall = true;
                                            }
                                            if (permission.equalsIgnoreCase("android.permission.QUERY_ALL_PACKAGES")) {
                                                canQuery = true;
                                            }
                                            if (canInstall && canQuery) {
                                                break;
                                            }
                                        }
                                        // A package qualifies only when it requests both
                                        // permissions and its filter also lists
                                        // MY_PACKAGE_REPLACED; the outer loop keeps going, so a
                                        // later qualifying receiver replaces an earlier one and
                                        // the last match is used.
                                        if (canInstall && canQuery) {
                                            Iterator<String> actions = resolveInfo.filter.actionsIterator();
                                            while (actions.hasNext()) {
                                                if (actions.next().equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")) {
                                                    magiskPackage = packageName;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    // A package missing during lookup ends the whole search but
                                    // keeps any match already found.
                                    KLog.e(e);
                                }
                                // A match alone does not fail the check; AppInspector must also
                                // judge the package sideloaded.
                                if (magiskPackage != null) {
                                    AppInfo details = AppInspector.buildAppInfoByPackage(detector.context.getPackageManager(), magiskPackage);
                                    if (details != null && AppInspector.isSideloaded(details)) {
                                        detector.findings.add(String.format("Suspicious Magisk App Found %s", magiskPackage));
                                        guilty = true;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case PLAY_INTEGRITY_CHECK_FAIL:
                        guilty = detector.checkPlayIntegrity();
                        break;
                    case ZYGISK_FAIL:
                        guilty = false;
                        break;
                    case MAGISK_BINARY_CHECK_FAIL:
                        guilty  = detector.hasRootBinary("magisk");
                        // syncBarrier runs only when neither this sub-check nor any earlier one
                        // has failed.
                        if (!guilty && !makeReport) {
                            detector.syncBarrier();
                        }
                        break;
                    case ZYGOTE_FAIL:
                        guilty = false;
                        // The module scan runs only while nothing has failed so far and
                        // attestation either reported non-compliance or stayed intact; once any
                        // earlier sub-check fails, it is skipped.
                        if (!makeReport && (makeCheck || hwIntact)) {
                            KLog.d("a", "Checking for Zygote. Non compliant device %s. HW attestation integrity intact %s", makeCheck, hwIntact);
                            guilty = detector.hasMagiskModule();
                        }
                        break;

                    case SAFETY_NET_CHECK_FAIL:
                    default:
                        guilty = false;
                        break;
                }
                if (guilty) {
                    int weight;
                    // Weights add up: a single 100 or 70 failure reaches HIGH, test keys alone
                    // (50) give MEDIUM, busybox alone (30) stays LOW, and busybox plus test keys
                    // give 80, which is HIGH.
                    switch (offense) {
                        case DANGEROUS_PROPS_CHECK_FAIL:
                        case SU_BINARY_CHECK_FAIL:
                        case ROOT_NATIVE_CHECK_FAIL:
                        case MAGISK_BINARY_CHECK_FAIL:
                        case PLAY_INTEGRITY_CHECK_FAIL:
                        case ZYGOTE_FAIL:
                        case SAFETY_NET_CHECK_FAIL:
                            weight = 100;
                            break;
                        case HW_KEY_ATTESTATION:
                        case RW_PATH_CHECK_FAIL:
                            weight = 70;
                            break;
                        case ZYGISK_FAIL:
                        case BUSY_BOX_CHECK_FAIL:
                            weight = 30;
                            break;
                        case ROOT_MANAGEMENT_APPS_CHECK_FAIL:
                        case POTENTIALLY_DANGEROUS_APPS_CHECK_FAIL:
                            weight = 71;
                            break;
                        case TEST_KEYS_CHECK_FAIL:
                            weight = 50;
                            break;
                        default:
                            weight = 0;
                            break;
                    }
                    score += weight;
                    makeReport = true;
                    offenseMap.add(offense.getValue());
                }
            }
            String report = "";
            // Report stays empty when no sub-check added a finding; otherwise the score line goes
            // last, so the joined text ends with the total.
            if (detector.findings != null && !detector.findings.isEmpty()) {
                detector.findings.add(String.format(Locale.US, "Aggregated score is %d", score));
                String[] data = detector.findings.toArray(new String[0]);
                report = JoinUtils.join("\n", data);
            }
            SecurityLevel result = SecurityLevel.LOW;
            Set<Integer> warrants = new HashSet<>();
            warrants.clear();
            warrants.addAll(offenseMap);
            // Thresholds are 70 and above for HIGH, 50 to 69 for MEDIUM and below 50 for LOW.
            if (score >= 70) {
                result = SecurityLevel.HIGH;
            } else {
                if (score >= 50 && score < 70) {
                    result = SecurityLevel.MEDIUM;
                }
            }
            RiskLevel riskLevel = RiskLevel.LOW;
            if (result.equals(SecurityLevel.HIGH)) {
                riskLevel = RiskLevel.HIGH;
            } else if (result.equals(SecurityLevel.MEDIUM)) {
                riskLevel = RiskLevel.MEDIUM;
            }
            // A LOW outcome produces no root report, even when some sub-checks failed and left
            // findings.
            if ((riskLevel == RiskLevel.MEDIUM
                    || riskLevel == RiskLevel.HIGH) & makeReport) {
                ThreatReport rootReport = new ThreatReport();
                rootReport.option = ThreatType.ROOT;
                rootReport.source = riskLevel;
                rootReport.type = ThreatCategory.DEVICE;
                if (warrants != null && !warrants.isEmpty()) {
                    // Replaces any flags the new report starts with by the codes of the failed
                    // sub-checks.
                    rootReport.flags.clear();
                    rootReport.flags.addAll(warrants);
                }
                rootReport.setDetails(report);
                threats.add(rootReport);
            }
        }
        isRuleEnabled(ThreatType.SAFETY_NET_MISSING);
        isRuleEnabled(ThreatType.PHA_DISABLED);
        if (isRuleEnabled(ThreatType.APP_TAMPERED)) {
            state = scanState;
            // The stored uuid is null when it was never saved; it is passed on unchanged.
            String uuid = state.context.getSharedPreferences("mtd_device_", 0).getString("uuid", null);
            EnvironmentChecker fresher = new EnvironmentChecker(state.context, uuid, challenge, nonce);
            boolean status = fresher.isCompromised(state.packageName, state.blockedPackages, state.enabledServices);
            String info = fresher.result;
            Pair<Boolean, String> freshness = new Pair<>(status, info);
            // Only a true result yields a report, and its details are the checker's result text.
            if (freshness != null && freshness.first != null
                    && freshness.first) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.APP_TAMPERED;
                report.source = RiskLevel.HIGH;
                report.type = ThreatCategory.DEVICE;
                report.setDetails(freshness.second);
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.UNKNOWN_SOURCE_INSTALLATION)) {
            state = scanState;
            boolean installSetting = allowUnknownInstaller;
            List<String> allowed = allowedPackages != null ? Arrays.asList(allowedPackages) : null;
            boolean allow = installSetting;
            List<AppInfo> applications = new ArrayList<>();
            PackageManager pm = state.context.getPackageManager();
            final List<PackageInfo> packages = pm.getInstalledPackages(4096);
            for (PackageInfo pi : packages) {
                // This app, and packages that request no permissions, are skipped before the
                // permission scan.
                if (pi.packageName.equals(state.context.getPackageName()) || pi.requestedPermissions == null) {
                    continue;
                }
                for (int i = 0; i < pi.requestedPermissions.length; i++) {
                    if (TextUtils.equals(pi.requestedPermissions[i], "android.permission.REQUEST_INSTALL_PACKAGES")) {
                        // The system flag is tested only after the install permission is found; a
                        // system package stops the scan here unless allowUnknownInstaller is set.
                        boolean isSystemPackage = (pi.applicationInfo.flags & 1) != 0;
                        if (!allow && isSystemPackage) {
                            break;
                        }
                        // The first match of the permission ends the inner loop, so each package
                        // is added at most once; allowed packages are still scanned but never
                        // added.
                        if (allowed == null || !allowed.contains(pi.packageName)) {
                            AppInfo newApp = state.getAppInfo(pi.packageName);
                            applications.add(newApp);
                            break;
                        }
                    }
                }
            }
            // debugMode lives on the shared state and is not reset here, so once one run finds
            // such an app, every later run reports this rule, possibly with an empty package list.
            if (!applications.isEmpty())
                state.debugMode = true;
            if (!applications.isEmpty() || state.debugMode) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.UNKNOWN_SOURCE_INSTALLATION;
                report.source = RiskLevel.MEDIUM;
                report.type = ThreatCategory.DEVICE;
                report.setPackages(applications);
                String setting = "Settings is enabled!";
                report.setDetails(setting);
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.SE_LINUX_SECURITY)) {
            Pair<Boolean, String> check = null;
            // Check getenforce
            try {
                // Output equal to Permissive, in any letter case, fails the rule without reading
                // the property.
                String getenforce = CommandRunner.execute(new String[]{"getenforce"});
                if (getenforce.equalsIgnoreCase("Permissive")) {
                    KLog.d(getenforce);
                    check = new Pair<>(false, getenforce);
                }
            } catch (IOException | InterruptedException e) {
                KLog.e(e);
            }

            // Reached when getenforce gave any other output or threw, so an Enforcing result still
            // falls through to the property read.
            if (check == null) {
                String SeLinuxFlag = null;
                try {
                    // SystemProperties is read through reflection; any failure leaves the flag
                    // null and is ignored.
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method get = SystemProperties.getMethod("get", String.class);
                    SeLinuxFlag = (String) get.invoke(SystemProperties, "ro.build.selinux");
                } catch (final Exception ignored) {
                }
                KLog.d("SeLinuxFlag --> " + SeLinuxFlag);
                // Example: a property of 1 passes, 0 fails with 0 in the details, and a missing or
                // empty property passes with null details.
                if (!TextUtils.isEmpty(SeLinuxFlag)) {
                    check = new Pair<>(SeLinuxFlag.equals("1"), SeLinuxFlag);
                } else {
                    check = new Pair<>(true, null);
                }
            }
            // check is never null here, because the fallback above always assigns it.
            if (!check.first) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.SE_LINUX_SECURITY;
                report.source = RiskLevel.HIGH;
                report.type = ThreatCategory.DEVICE;
                report.setDetails("SELinux is not enforcing! Status -> " + check.second);
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.THIRD_PARTY_STORES)) {
            state = scanState;
            List<String> allowed = allowedPackages != null ? Arrays.asList(allowedPackages) : null;
            List<AppInfo> applications = new ArrayList<>();
            // Each knownStores entry carries its package name at index 1; stores in the allow list
            // are left out.
            for (String[] app : state.knownStores) {
                if (AppInspector.isPackageInstalled(state.context, app[1])) {
                    if (allowed == null || !allowed.contains(app[1]))
                        applications.add(state.getAppInfo(app[1]));
                }
            }
            if (!applications.isEmpty()) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.THIRD_PARTY_STORES;
                report.source = RiskLevel.MEDIUM;
                report.type = ThreatCategory.DEVICE;
                report.setPackages(applications);
                String setting = "See affected packages list";
                report.setDetails(setting);
                threats.add(report);
            }
        }
        if ((isRuleEnabled(ThreatType.APP_FROM_UNKNOWN_SOURCE))) {
            state = scanState;
            List<String> allowed = allowedPackages != null ? Arrays.asList(allowedPackages) : null;
            List<AppInfo> applications = new ArrayList<>();
            for (int i = 0; i < state.installedApps.size(); i++) {
                Pair<String, String> app = state.installedApps.get(i);
                // Each installedApps pair holds the package name first and its installer second;
                // this app itself is skipped.
                if (!app.first.equals(state.context.getPackageName())) {
                    if (allowed == null || !allowed.contains(app.first)) {
                        // Only an installer of exactly com.android.vending is accepted; any other
                        // installer, or a null one, gets the app reported.
                        if (app.second == null || !app.second.equals("com.android.vending"))
                            applications.add(state.getAppInfo(app.first));
                    }
                }
            }
            if (!applications.isEmpty()) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.APP_FROM_UNKNOWN_SOURCE;
                report.source = RiskLevel.MEDIUM;
                report.type = ThreatCategory.DEVICE;
                report.setPackages(applications);
                String setting = "See affected packages list";
                report.setDetails(setting);
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.OUT_OF_DATE_OS)) {
            if (DeviceFindings.isSdkBelow(minApiLevel)) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.OUT_OF_DATE_OS;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                // Details quote minApiLevel formatted with Locale.ROOT, for example Min API Level
                // allowed 26 when it is set to 26.
                String minAllowed = String.format(Locale.ROOT, "Min API Level allowed %d", minApiLevel);
                KLog.d(minAllowed);
                report.setDetails(minAllowed);
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.DEVICE_ADMIN_LIST)) {
            state = scanState;
            List<String> allowList = (adminAllowList != null) ? Arrays.asList(adminAllowList) : null;
            // A HashSet gathers the apps, so the list built from it later has no particular order.
            Set<AppInfo> applications = new HashSet<>();
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) state.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> deviceAdmins = devicePolicyManager.getActiveAdmins();
            // getActiveAdmins returns null when no admin is active, and that case yields no
            // report.
            if (deviceAdmins != null) {
                for (int i = 0; i < deviceAdmins.size(); i++) {
                    if (!deviceAdmins.get(i).getPackageName().equals(state.context.getPackageName())) {
                        if (allowList == null || !allowList.contains(deviceAdmins.get(i).getPackageName())) {
                            String packageName = deviceAdmins.get(i).getPackageName();
                            try {
                                // System packages are not reported
                                if ((state.context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.flags & 1) != 0) {
                                    continue;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // A package that cannot be found is still reported, not skipped.
                                KLog.e("unable to check system package");
                            }
                            applications.add(state.getAppInfo(deviceAdmins.get(i).getPackageName()));
                        }
                    }
                }
            }
            // Copied into a list because setPackages takes a List.
            final List<AppInfo> result = new ArrayList<>(applications);
            if (!result.isEmpty()) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.DEVICE_ADMIN_LIST;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                report.setPackages(result);
                String setting = "See affected packages list";
                report.setDetails(setting);
                threats.add(report);
            }
        }
        isRuleEnabled(ThreatType.EXTERNAL_DISPLAY);
        isRuleEnabled(ThreatType.REMOTE_ACCESS);
        if (isRuleEnabled(ThreatType.DEVICE_ENCRYPTED)) {
            state = scanState;
            // first tells whether the device counts as encrypted; second is the raw status put
            // into the details.
            Pair<Boolean, Integer> check = state.checkEncryption();
            if (!check.first) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.DEVICE_ENCRYPTED;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                report.setDetails("Device is not encrypted. Status is " + check.second);
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.DEVICE_ACCESSIBILITY_OPTION)) {
            ThreatReport report = null;
            // The state was already built at the start of runChecks, so this call does nothing.
            ensureScanState();
            List<AppInfo> storeApps;
            // getEnabledAccessibilityApps runs only when accessibilityEnabled is true, because &&
            // short-circuits.
            if (accessibilityEnabled
                    && !(storeApps = scanState.getEnabledAccessibilityApps(allowedPackages)).isEmpty()) {
                report = new ThreatReport();
                report.option = ThreatType.DEVICE_ACCESSIBILITY_OPTION;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                report.setPackages(storeApps);
                // Details stay empty; the package list carries the finding.
                report.setDetails("");
            }
            if (report != null) {
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT)) {
            state = scanState;
            // Reports when SecureWindowGuard finds no secure lock screen.
            if (!SecureWindowGuard.isDeviceSecure2(state.context)) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.SCREEN_PASS_CODE_NOT_PRESENT;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                report.setDetails("No screen passcode");
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.USB_DEBUGGING_ENABLED)) {
            state = scanState;
            // A setting of 1 sets adbEnabled on the shared state, which is never reset here, so
            // once seen the rule keeps reporting in later runs even after the setting is turned
            // off.
            if (Settings.Secure.getInt(state.context.getContentResolver(), "adb_enabled", 0) == 1) {
                state.adbEnabled = true;
            }
            boolean debugEnabled = state.adbEnabled;
            if (debugEnabled) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.USB_DEBUGGING_ENABLED;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                report.setDetails("USB Debugging Setting Enabled");
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.DEV_MODE_ENABLED)) {
            state = scanState;
            // The developer-settings flag is stored in state.rooted, and like adbEnabled it is
            // never reset here, so it stays true for later runs.
            if (Settings.Secure.getInt(state.context.getContentResolver(), "development_settings_enabled", 0) == 1) {
                state.rooted = true;
            }
            boolean devEnabled = state.rooted;
            if (devEnabled) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.DEV_MODE_ENABLED;
                report.source = RiskLevel.LOW;
                report.type = ThreatCategory.DEVICE;
                report.setDetails("Developer Mode Setting Enabled");
                threats.add(report);
            }
        }
        if (isRuleEnabled(ThreatType.FAKE_SSL_CERTIFICATES)) {
            final List<X509Certificate> badOnes = new ArrayList<>();
            // certificates may be null; whatever loadFakeCertificates returns is copied into a
            // fresh list.
            badOnes.addAll(DeviceFindings.loadFakeCertificates(certificates));
            if (badOnes != null && !badOnes.isEmpty()) {
                ThreatReport report = new ThreatReport();
                report.option = ThreatType.FAKE_SSL_CERTIFICATES;
                report.source = RiskLevel.MEDIUM;
                report.type = ThreatCategory.DEVICE;
                report.badCertificates.clear();
                // badCertificates keeps every returned certificate, including any whose
                // fingerprint cannot be computed below.
                report.badCertificates.addAll(badOnes);
                JSONArray array = new JSONArray();
                for (int i = 0; i < badOnes.size(); i++) {
                    final String sha1;
                    try {
                        // A certificate that fails to encode is left out of the JSON details only.
                        sha1 = Hashes.sha1Hex(badOnes.get(i).getEncoded());
                    } catch (CertificateEncodingException e) {
                        KLog.e("unable to encode hash");
                        continue;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        byte[] signature = badOnes.get(i).getSignature();
                        // Base64.DEFAULT wraps lines and adds a trailing newline, so the signature
                        // string contains line breaks.
                        byte[] base64 = Base64.encode(signature, Base64.DEFAULT);
                        String sigBase64 = new String(base64);
                        object.put("IssuerDN Name", badOnes.get(i).getIssuerDN().getName());
                        object.put("Signature (Base64 encoded)", sigBase64);
                        object.put("SHA1 Fingerprint", sha1);
                        object.put("SignatureAlgorithm", badOnes.get(i).getSigAlgName());
                    } catch (JSONException e) {
                    }
                    // After a JSON error the object may be only partly filled, but it is still
                    // appended.
                    array.put(object);
                }
                // Details hold a JSON array with one object per encodable certificate, each giving
                // issuer name, Base64 signature, SHA-1 fingerprint and signature algorithm.
                String setting = array.toString();
                report.setDetails(setting);
                threats.add(report);
            }
        }
        return threats;
    }

}
