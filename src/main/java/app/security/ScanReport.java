/*
 * Carries a scan report that Android can pass between components as a Parcelable. A report is
 * filled either from a ScanConfig or from a Parcel written by writeToParcel. The Parcel
 * constructor reads values in exactly the order writeToParcel writes them, so the two must change
 * together. Field names do not always match the ScanConfig getter that fills them, for example
 * packageName comes from getClientId and appName from getAppVersion, so check the config
 * constructor before relying on a name. The array getters hand out copies, so callers cannot
 * change the stored arrays.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scan report, packaged as a Parcelable.
 */
public final class ScanReport implements Parcelable {

	/**
	 * Android unparcels a Parcelable through its public static field named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new ScanReportCreator();
	/**
	 * Stays NONE unless a Parcel carries the exact text of ONLY_ALLOW or DISALLOW.
	 */
	public PolicyMode keyStore = PolicyMode.NONE;
	public float threshold = 0.3F;
	public int score = -1;
	public boolean isClean = true;
	public boolean trusted = false;
	public boolean isSystem = false;
	/**
	 * Set only from a Parcel with a positive length prefix; the config constructor always leaves
	 * it null.
	 */
	public byte[] digest = null;
	public final long firstSeen;
	public final long lastSeen;
	public final long installTime;
	public final String packageName;
	public final String[] signers;
	public final String appName;
	public final String versionName;
	public final String sourceDir;
	public final String sha256;
	public final long fileSize;
	public final String checksum;
	public final String vendor;
	public final String developer;
	public final String category;
	public final String[] permissions;
	public final String[] receivers;
	public final String[] activities;
	public final String[] libraries;
	public final String[] providers;
	public final String[] services;
	public final String[] certificates;
	public final String[] hashes;
	public final String[] versions;
	/**
	 * Its elements are unparcelled with the class loader of ParcelableScanRequest.
	 */
	public final ArrayList children;
	public final String[] tags;
	public final ScanCategory verified;
	public final boolean isDebuggable;
	public final boolean isPlatform;
	public final boolean isFlagged;
	public final String source;
	public final String origin;
	public final String[] urls;
	public final boolean isMalicious;
	public final String reason;
	/**
	 * Not final, and may be null: a Parcel with a threat count of 0 leaves it unset.
	 */
	public ThreatType[] threats;
	public final boolean enabled;
	public final String engineName;
	public final String engineId;
	public final ReportType severity;

	/**
	 * Reconstructs a report from a {@link Parcel}.
	 *
	 * <p>Field order must match {@link #writeToParcel(Parcel, int)}.
	 *
	 * @param in parcel source
	 */
	public ScanReport(Parcel in) {
		this.firstSeen = in.readLong();
		this.lastSeen = in.readLong();
		this.installTime = in.readLong();
		this.packageName = in.readString();
		this.signers = in.createStringArray();
		this.score = in.readInt();
		this.appName = in.readString();
		this.versionName = in.readString();
		this.sourceDir = in.readString();
		this.sha256 = in.readString();
		this.fileSize = in.readLong();
		this.checksum = in.readString();
		this.vendor = in.readString();
		this.developer = in.readString();
		this.category = in.readString();
		// Decoded by comparing it with the toString of each allowed constant. A null value, NONE's
		// text or any unmatched string keeps the NONE default.
		String keyStoreStr = in.readString();
		if (keyStoreStr != null) {
			if (PolicyMode.ONLY_ALLOW.toString().equals(keyStoreStr)) {
				this.keyStore = PolicyMode.ONLY_ALLOW;
			} else if (PolicyMode.DISALLOW.toString().equals(keyStoreStr)) {
				this.keyStore = PolicyMode.DISALLOW;
			}
		}
		this.permissions = in.createStringArray();
		this.receivers = in.createStringArray();
		this.activities = in.createStringArray();
		this.libraries = in.createStringArray();
		this.providers = in.createStringArray();
		this.services = in.createStringArray();
		this.certificates = in.createStringArray();
		this.hashes = in.createStringArray();
		this.versions = in.createStringArray();
		this.children = in.readArrayList(ParcelableScanRequest.class.getClassLoader());
		this.tags = in.createStringArray();
		this.threshold = in.readFloat();
		this.verified = in.readParcelable(ScanCategory.class.getClassLoader());
		// Booleans travel as ints: 1 reads as true and any other value as false, matching the 1 or
		// 0 that writeToParcel writes.
		this.trusted = in.readInt() == 1;
		this.isSystem = in.readInt() == 1;
		this.isDebuggable = in.readInt() == 1;
		this.isPlatform = in.readInt() == 1;
		this.isFlagged = in.readInt() == 1;
		this.source = in.readString();
		this.origin = in.readString();
		this.urls = in.createStringArray();
		this.isMalicious = in.readInt() == 1;
		this.isClean = in.readInt() == 1;
		this.reason = in.readString();
		// Length prefix of the digest, where 0 means no digest, so an empty digest that is written
		// out comes back as null. For a 32-byte digest, the writer puts 32 and then the bytes.
		// readByteArray fills the array allocated here, so both sizes must agree.
		int digestLength = in.readInt();
		if (digestLength > 0) {
			this.digest = new byte[digestLength];
			in.readByteArray(this.digest);
		}
		// A threat count followed by a string array. A count of 0 skips the array and leaves
		// threats null. Each string is mapped back with ThreatType.valueOf, which throws
		// IllegalArgumentException for text that is not a constant name.
		if (in.readInt() > 0) {
			String[] threatStrings = in.createStringArray();
			threats = new ThreatType[threatStrings.length];
			for (int i = 0; i < threats.length; i++) {
				threats[i] = ThreatType.valueOf(threatStrings[i]);
			}
		}
		this.enabled = in.readInt() == 1;
		this.engineName = in.readString();
		this.engineId = in.readString();
		// Severity travels as an ordinal, so an incoming 2 reads as values()[2]. Reordering
		// ReportType changes what a written ordinal means, and an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		this.severity = ReportType.values()[in.readInt()];
	}

	/**
	 * Creates a report snapshot from the given {@link ScanConfig}.
	 *
	 * @param config config from which the report values are taken
	 */
	public ScanReport(ScanConfig config) {
		this.isDebuggable = ScanConfig.isVerbose(config);
		this.packageName = ScanConfig.getClientId(config);
		this.signers = ScanConfig.getSignerList(config);
		this.appName = ScanConfig.getAppVersion(config);
		this.firstSeen = ScanConfig.getPollMs(config);
		this.lastSeen = ScanConfig.getRetryMs(config);
		this.installTime = ScanConfig.getTimeoutMs(config);
		this.permissions = ScanConfig.getBlockedPackages(config);
		this.receivers = ScanConfig.getRootPaths(config);
		this.activities = ScanConfig.getSuPaths(config);
		this.libraries = ScanConfig.getMagiskPaths(config);
		this.providers = ScanConfig.getAllowedPackages(config);
		this.services = ScanConfig.getIgnoredPackages(config);
		this.certificates = ScanConfig.getDangerousProps(config);
		this.hashes = ScanConfig.getKnownHashes(config);
		this.keyStore = ScanConfig.getSeverityLevel(config);
		this.vendor = ScanConfig.getHashList(config);
		this.isPlatform = ScanConfig.isLogEnabled(config);
		this.isFlagged = ScanConfig.isStrictMode(config);
		this.developer = ScanConfig.getServerUrlAlt(config);
		this.category = ScanConfig.getReportUrl(config);
		this.versions = ScanConfig.getSignatureList(config);
		this.isMalicious = ScanConfig.isSkipNetwork(config);
		this.reason = ScanConfig.getVersion(config);
		this.tags = ScanConfig.getTrustedSigners(config);
		this.versionName = ScanConfig.getServerUrl(config);
		this.sourceDir = ScanConfig.getApiKey(config);
		this.threshold = ScanConfig.getThreshold(config);
		this.score = ScanConfig.getRetryCount(config);
		this.sha256 = ScanConfig.getDeviceId(config);
		this.fileSize = ScanConfig.getStartTime(config);
		this.checksum = ScanConfig.getSigningKey(config);
		this.verified = ScanConfig.getCallback(config);
		this.trusted = ScanConfig.isRetryEnabled(config);
		this.isSystem = ScanConfig.isCacheEnabled(config);
		this.children = ScanConfig.getUserAgentList(config);
		this.source = ScanConfig.getTokenValue(config);
		this.origin = ScanConfig.getUserAgent(config);
		this.urls = ScanConfig.getRuleList(config);
		this.isClean = ScanConfig.isAutoCheck(config);
		this.enabled = ScanConfig.isEnabled(config);
		// The config supplies no digest, so a config-built report parcels a digest length of 0.
		this.digest = null;
		// The array from getChecks is stored by reference here, while getThreats still hands
		// callers a copy.
		this.threats = ScanConfig.getChecks(config);
		this.severity = ScanConfig.getKeyStore(config);
		this.engineName = ScanConfig.getKeyStoreName(config);
		this.engineId = ScanConfig.getTokenKey(config);
	}

	/**
	 * Writes the report to a {@link Parcel}.
	 *
	 * <p>Note: do not change the write order unless you also update the
	 * {@code Parcel} constructor accordingly.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.firstSeen);
		dest.writeLong(this.lastSeen);
		dest.writeLong(this.installTime);
		dest.writeString(this.packageName);
		dest.writeStringArray(this.signers);
		dest.writeInt(this.score);
		dest.writeString(this.appName);
		dest.writeString(this.versionName);
		dest.writeString(this.sourceDir);
		dest.writeString(this.sha256);
		dest.writeLong(this.fileSize);
		dest.writeString(this.checksum);
		dest.writeString(this.vendor);
		dest.writeString(this.developer);
		dest.writeString(this.category);
		// toString is called on keyStore, so it must not be null when writing; the reader maps the
		// text back to a constant.
		dest.writeString(this.keyStore.toString());
		dest.writeStringArray(this.permissions);
		dest.writeStringArray(this.receivers);
		dest.writeStringArray(this.activities);
		dest.writeStringArray(this.libraries);
		dest.writeStringArray(this.providers);
		dest.writeStringArray(this.services);
		dest.writeStringArray(this.certificates);
		dest.writeStringArray(this.hashes);
		dest.writeStringArray(this.versions);
		// Paired with readArrayList in the Parcel constructor.
		dest.writeList(this.children);
		dest.writeStringArray(this.tags);
		dest.writeFloat(this.threshold);
		dest.writeParcelable(this.verified, flags);
		if (this.trusted) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		if (this.isSystem) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		if (this.isDebuggable) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		if (this.isPlatform) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		if (this.isFlagged) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.source);
		dest.writeString(this.origin);
		dest.writeStringArray(this.urls);
		if (this.isMalicious) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		if (this.isClean) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.reason);
		// A null or empty digest is written as a single 0, so the reader allocates nothing.
		if (this.digest != null && this.digest.length > 0) {
			dest.writeInt(this.digest.length);
			dest.writeByteArray(this.digest);
		} else {
			dest.writeInt(0);
		}
		// Threats are written as a count followed by their toString texts; a null or empty array
		// writes only the 0.
		if (this.threats == null || this.threats.length == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(this.threats.length);
			String[] threatStrings = new String[this.threats.length];
			for (int i = 0; i < this.threats.length; i++) {
				threatStrings[i] = this.threats[i].toString();
			}
			dest.writeStringArray(threatStrings);
		}
		if (this.enabled) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(engineName);
		dest.writeString(engineId);
		// Written last. The reader indexes ReportType.values() with this ordinal, so severity must
		// not be null here.
		dest.writeInt(this.severity.ordinal());
	}

	/**
	 * Returns a copy so callers cannot change the stored array, and returns null when the field is
	 * null. The array getters below work the same way.
	 */
	public final String[] getCertificates() {
		if (this.certificates != null) {
			return Arrays.copyOf(this.certificates, this.certificates.length);
		}
		return null;
	}

	public final String[] getHashes() {
		if (this.hashes != null) {
			return Arrays.copyOf(this.hashes, this.hashes.length);
		}
		return null;
	}

	public final String[] getLibraries() {
		if (this.libraries != null) {
			return Arrays.copyOf(this.libraries, this.libraries.length);
		}
		return null;
	}

	public final String[] getVersions() {
		if (this.versions != null) {
			return Arrays.copyOf(this.versions, this.versions.length);
		}
		return null;
	}

	public final String[] getActivities() {
		if (this.activities != null) {
			return Arrays.copyOf(this.activities, this.activities.length);
		}
		return null;
	}

	public final String[] getServices() {
		if (this.services != null) {
			return Arrays.copyOf(this.services, this.services.length);
		}
		return null;
	}

	public final String[] getTags() {
		if (this.tags != null) {
			return Arrays.copyOf(this.tags, this.tags.length);
		}
		return null;
	}

	public final String[] getProviders() {
		if (this.providers != null) {
			return Arrays.copyOf(this.providers, this.providers.length);
		}
		return null;
	}

	public final String[] getPermissions() {
		if (this.permissions != null) {
			return Arrays.copyOf(this.permissions, this.permissions.length);
		}
		return null;
	}

	public final String[] getReceivers() {
		if (this.receivers != null) {
			return Arrays.copyOf(this.receivers, this.receivers.length);
		}
		return null;
	}

	/**
	 * Copies the array only; the ThreatType elements are shared enum constants.
	 */
	public final ThreatType[] getThreats() {
		if (this.threats != null) {
			return Arrays.copyOf(this.threats, this.threats.length);
		}
		return null;
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public final int describeContents() {
		return 0;
	}
}
