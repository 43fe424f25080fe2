/*
 * Gathers device security findings for one app. The constructor copies the enabled-service names
 * and takes a snapshot of the third-party app list. Its methods then read user CA certificates,
 * enabled accessibility services and storage encryption state on demand. Package lookups from
 * getEnabledAccessibilityApps go through getAppInfo, which fills the shared concurrent cache so
 * that a repeated package is built once. The adbEnabled, debugMode and rooted flags start false,
 * and nothing here changes them.
 */
package app.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.calveria.log.KLog;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceFindings {
	/**
	 * Maps a package name to its AppInfo. It holds only successful lookups, because
	 * ConcurrentHashMap rejects null values.
	 */
	public final ConcurrentHashMap<String, AppInfo> appCache;
	public final ArrayList<Pair<String, String>> installedApps;
	/**
	 * A private copy of the constructor argument, so later changes by the caller don't show here.
	 * It stays null when null is passed.
	 */
	public String[] enabledServices;
	public final String[] blockedPackages;
	public final Context context;
	/**
	 * Each row is a display name followed by a package name.
	 */
	public final String[][] knownStores = new String[][]{
			{ "Aptoide", "cm.aptoide.pt" },
			{ "GetApps", "com.xiaomi.market" },
			{ "Camangi", "com.camangi.market" },
			{ "MaoPao", "com.flightmanager.view" },
			{ "GFan", "com.mappn.gfan" },
			{ "Wandoujia", "com.wandoujia.phoenix2" },
			{ "AppChina", "com.yingyonghui.market" },
			{ "Eoemarket", "com.eoemobile.netmarket" },
			{ "1Mobile", "me.onemobile.android" },
			{ "Android Pit", "de.androidpit.app" },
			{ "Android Tapp", "com.androidtapp.best.android.apps" },
			{ "AppsLib", "com.appslib.vending" },
			{ "SlideMe", "com.slideme.sam.manager" },
			{ "NVIDIA", "com.nvidia.tegrazone3" },
			{ "Appstore", "com.amazon.venezia" },
			{ "App Center", "com.lenovo.leos.appstore" },
			{ "Nook Store", "bn.ereader" },
			{ "Mobogenie", "com.mobogenie" },
			{ "APKGATOR", "com.mudimedia.apkgator" },
			{ "9Apps", "com.mobile.indiapp" },
	};
	public final String packageName;
	public boolean adbEnabled = false;
	public boolean debugMode = false;
	public boolean rooted = false;

	public DeviceFindings(final Context context, final String packageName, final String[] blockedPackages, final String[] enabledServices) {
		super();
		this.context = context;
		this.packageName = packageName;
		this.blockedPackages = blockedPackages;
		final ArrayList<String> allowedPackages = new ArrayList<String>();
		allowedPackages.add("com.google.android.launcher.layouts.genymotion");
		allowedPackages.add("com.bluestacks");
		allowedPackages.add("com.bignox.app");
		final ArrayList<String> allowedStores = new ArrayList<String>();
		if (enabledServices != null) {
			this.enabledServices = Arrays.copyOf(enabledServices, enabledServices.length);
		}
		// Taken once at construction, so apps installed or removed later are not reflected.
		this.installedApps = new AppInspector(context).listThirdPartyApps();
		this.appCache = new ConcurrentHashMap();
	}

	/**
	 * Collects user-installed CA certificates (aliases containing "user", as the Android CA store
	 * names them) whose lowercase SHA-1 hex is not in the given list; a null list keeps them all.
	 * A keystore failure is logged and ends the scan, returning whatever was gathered so far.
	 */
	public static ArrayList<X509Certificate> loadFakeCertificates(final String[] sha1Whitelist) {
		final ArrayList certificates = new ArrayList();

		try {
			final KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");

			if (null != keyStore) {
				keyStore.load(null, null);
				final Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					final String alias = aliases.nextElement();

					if (alias.contains("user")) {
						final X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);

						String hash = null;
						try {
							// If encoding fails the hash stays null, so the certificate is kept
							// unless the list holds a null entry. List entries must be lowercase
							// to match.
							hash = Hashes.sha1Hex(certificate.getEncoded()).toLowerCase(Locale.ROOT);
						} catch (CertificateEncodingException ignored) {
							KLog.e("unable to encode certificate");
						}

						final boolean reject = sha1Whitelist != null && Arrays.asList(sha1Whitelist).contains(hash);
						if (!reject) {
							certificates.add(certificate);
						}
					}
				}
			}
		} catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException exception) {
			KLog.e("unable to process fake SSL certificate");
		}

		return certificates;
	}

	/**
	 * Splits the colon-separated component list from secure settings and skips entries that don't
	 * parse or whose package is in allowedPackages. It returns AppInfo for the rest, and a null
	 * setting gives an empty list. A package with two enabled services appears twice, as the same
	 * cached object.
	 */
	public final ArrayList<AppInfo> getEnabledAccessibilityApps(final String[] allowedPackages) {
		final ArrayList<AppInfo> enabledAccessibilityServices = new ArrayList<AppInfo>();

		final String enabledServices = Settings.Secure.getString(this.context.getContentResolver(), "enabled_accessibility_services");

		if (enabledServices == null) {
			return enabledAccessibilityServices;
		}

		List<String> allowedPackagesList = null;
		if (allowedPackages != null) {
			allowedPackagesList = Arrays.asList(allowedPackages);
		}

		final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
		colonSplitter.setString(enabledServices);
		while (colonSplitter.hasNext()) {
			final ComponentName enabledService = ComponentName.unflattenFromString(colonSplitter.next());

			if (enabledService == null || (allowedPackagesList != null && allowedPackagesList.contains(enabledService.getPackageName()))) {
				continue;
			}

			final String packageName = enabledService.getPackageName();
			if (packageName != null) {
				final AppInfo appInfo = this.getAppInfo(packageName);
				if (appInfo != null) {
					enabledAccessibilityServices.add(appInfo);
				}
			}
		}

		return enabledAccessibilityServices;
	}

	/**
	 * Returns (TRUE, -1) for every status except ENCRYPTION_STATUS_UNSUPPORTED, which gives
	 * (FALSE, status), so an inactive but supported state still counts as TRUE.
	 */
	public final Pair<Boolean, Integer> checkEncryption() {
		final Pair encryptionOK = new Pair(Boolean.TRUE, -1);
		final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final int encryptionStatus = devicePolicyManager.getStorageEncryptionStatus();

		KLog.d("encryption status (devicePolicyManager.getStorageEncryptionStatus()) -> %d", encryptionStatus);

		return encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED ? new Pair<Boolean, Integer>(Boolean.FALSE, encryptionStatus) : encryptionOK;
	}

	/**
	 * A zero or negative minSdk gives false. With minSdk 23 it returns true on API 21 and false on
	 * API 23.
	 */
	public static boolean isSdkBelow(final int minSdk) {
		return minSdk > 0 && Build.VERSION.SDK_INT < minSdk;
	}

	/**
	 * Builds a missing entry from the package manager and caches only non-null results, so an
	 * unknown package is looked up again on every call. Two threads may build the same entry at
	 * once, and the later put wins. packageName must not be null, since ConcurrentHashMap.get
	 * rejects null keys.
	 */
	public final AppInfo getAppInfo(final String packageName) {
		AppInfo appInfo = this.appCache.get(packageName);
		if (appInfo == null) {
			appInfo = AppInspector.buildAppInfoByPackage(this.context.getPackageManager(), packageName);
			if (appInfo != null) {
				this.appCache.put(packageName, appInfo);
			}
		}
		return appInfo;
	}
}
