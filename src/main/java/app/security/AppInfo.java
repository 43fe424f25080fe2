/*
 * Holds the details of one installed package (identity, version strings, digest, uid, certificate
 * hashes, paths, size, install time, three flags and an icon) and moves them between processes as
 * an Android Parcelable. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, so a new field has to go in at the same position in both. Equality and hashing
 * use only the package name and the digest. The getters expose the raw fields under other names.
 */
package app.security;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public final class AppInfo implements Parcelable {
    /**
     * Creator that Android uses to rebuild instances of this type from a parcel.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new WrappedParcelCreator();
    public final String packageName;
    public String sourceDir;
    public boolean isPreloaded;
    public long firstInstallTime;
    public long apkSize;
    public Bitmap icon;
    public String sha256;
    public int uid;
    public String versionName;
    public boolean isSystemApp;
    public String installerPackageName;
    public String versionCode;
    public String nativeLibraryDir;
    public String name;
    public String[] certificateHashes;

    public boolean hidden;

    /**
     * Reads fields in the exact order writeToParcel writes them: eight strings with uid and the
     * certificate array among them, then size and install time, then three ints for the flags,
     * then the icon. The reads overwrite every default set above.
     */
    public AppInfo(Parcel in) {
        isSystemApp = false;
        isPreloaded = false;
        hidden = false;
        apkSize = -1;
        firstInstallTime = 0;
        packageName = in.readString();
        name = in.readString();
        versionName = in.readString();
        versionCode = in.readString();
        sha256 = in.readString();
        uid = in.readInt();
        // createStringArray gives null when a null array was written, so certificateHashes may be
        // null after unparcelling.
        certificateHashes = in.createStringArray();
        nativeLibraryDir = in.readString();
        installerPackageName = in.readString();
        sourceDir = in.readString();
        apkSize = in.readLong();
        firstInstallTime = in.readLong();
        // Flags travel as ints, and only 1 restores true; any other value reads as false.
        if (in.readInt() == 1) {
            isSystemApp = true;
        } else {
            isSystemApp = false;
        }
        if (in.readInt() == 1) {
            isPreloaded = true;
        } else {
            isPreloaded = false;
        }
        if (in.readInt() == 1) {
            hidden = true;
        } else {
            hidden = false;
        }
        // The icon is read with this class's loader. A null icon written by writeParcelable comes
        // back as null.
        icon = (Bitmap) in.readParcelable(AppInfo.class.getClassLoader());
    }

    /**
     * Starts with apkSize -1 and firstInstallTime 0; every other field except the package name
     * keeps its Java default until the caller sets it.
     */
    public AppInfo(String packageName) {
        name = null;
        isSystemApp = false;
        isPreloaded = false;
        hidden = false;
        apkSize = -1;
        firstInstallTime = 0;
        this.packageName = packageName;
    }

    /**
     * Same defaults as the one-argument constructor, plus the version code.
     */
    public AppInfo(String packageName, String versionCode) {
        isSystemApp = false;
        isPreloaded = false;
        hidden = false;
        apkSize = -1;
        firstInstallTime = 0;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeString(name);
        parcel.writeString(versionName);
        parcel.writeString(versionCode);
        parcel.writeString(sha256);
        parcel.writeInt(uid);
        parcel.writeStringArray(certificateHashes);
        parcel.writeString(nativeLibraryDir);
        parcel.writeString(installerPackageName);
        parcel.writeString(sourceDir);
        parcel.writeLong(apkSize);
        parcel.writeLong(firstInstallTime);
        // Each boolean is written as 1 or 0 so the constructor's == 1 checks can restore it.
        if (isSystemApp) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        if (isPreloaded) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        if (hidden) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeParcelable(this.icon, flags);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Equal when both package names are null or equal and the digests match under Objects.equals;
     * uid, versions, flags and icon are ignored. For example, the same package with the same
     * sha256 but different version names compares equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        String str = this.packageName;
        if (str != null) {
            if (!str.equals(other.packageName)) {
                return false;
            }
            return Objects.equals(this.sha256, other.sha256);
        } else if (other.packageName != null) {
            return false;
        } else {
            return Objects.equals(this.sha256, other.sha256);
        }
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects always share a hash code.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{this.packageName, this.sha256});
    }

    public String toString() {
        return this.packageName;
    }

    /**
     * Several getters read fields with different names: isSelected returns isSystemApp, isChecked
     * returns isPreloaded, getPath the version name and getSubtitle the version code.
     */
    public boolean isSelected() {
        return this.isSystemApp;
    }

    public boolean isChecked() {
        return this.isPreloaded;
    }

    public String getPath() {
        return this.versionName;
    }

    public String getSubtitle() {
        return this.versionCode;
    }

    /**
     * getKey and getSsid both return the sha256 digest.
     */
    public String getKey() {
        return this.sha256;
    }

    public String getId() {
        return this.packageName;
    }

    public String getSummary() {
        return this.nativeLibraryDir;
    }

    public String getTitle() {
        return this.name;
    }

    public String getSsid() {
        return this.sha256;
    }

    /**
     * Returns apkSize, so it is -1 on objects built with a String constructor until the size is
     * set.
     */
    public long getStartTime() {
        return this.apkSize;
    }

    /**
     * Returns a copy, so changing the result does not change the stored certificate hashes; a null
     * array stays null.
     */
    public String[] getTags() {
        String[] strArr = this.certificateHashes;
        if (strArr != null) {
            return Arrays.copyOf(strArr, strArr.length);
        }
        return null;
    }

    public String getSource() {
        return this.installerPackageName;
    }
}
