/*
 * Maps an installed app's details onto a Realm record stored under the class name AppCache, whose
 * column names differ from the Java field names. Each EntryFields getter or setter reads or writes
 * exactly one field. Both constructors first set the same defaults, and the one taking an AppInfo
 * then overwrites them with that app's values.
 */
package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.Arrays;

@RealmClass(name = "AppCache")
public class CachedNetwork extends RealmObject implements EntryFields {

    /**
     * Column mPackageName; the AppInfo constructor fills it from packageName through setId.
     */
    @RealmField(name = "mPackageName")
    public String ssid;
    /**
     * Reached through getPath and setPath; filled from sourceDir and null by default.
     */
    @RealmField(name = "mOnDeiceBinaryLocation")
    public String bssid;
    @RealmField(name = "mVersionName")
    public String security;
    @RealmField(name = "mName")
    public String label;
    @RealmField(name = "mVersionCode")
    public String status;
    @RealmField(name = "mSHA256")
    public String key;
    /**
     * Reached only through getDescription and setDescription; neither constructor sets it, so a
     * new object holds null here.
     */
    @RealmField(name = "mBinaryURL")
    public String extra;
    /**
     * Holds certificate hashes; replaceTags calls clear on it, so it must be non-null, which both
     * constructors ensure by assigning an empty list.
     */
    @RealmField(name = "mCertificateHash")
    public RealmList<String> tags;
    @RealmField(name = "mInstallationSource")
    public String detail;
    /**
     * -1 stands for an unknown install time until an AppInfo supplies firstInstallTime.
     */
    @RealmField(name = "firstTimeInstallation")
    public long timestamp;
    @RealmField(name = "isSystemApp")
    public boolean trusted;
    @RealmField(name = "isPreloaded")
    public boolean active;

    /**
     * Realm needs a public no-argument constructor to create instances; this one only sets the
     * defaults.
     */
    public CachedNetwork() {

        setPath((String) null);
        setTimestamp(-1L);
        setEnabled(false);
        setVisible(false);
        setItems(new RealmList());
    }

    /**
     * With a null source every default stays in place, giving the same state as the no-argument
     * constructor.
     */
    public CachedNetwork(AppInfo source) {
        setPath((String) null);
        setTimestamp(-1L);
        setEnabled(false);
        setVisible(false);
        setItems(new RealmList());
        if (source != null) {
            setId(source.packageName);
            setTimestamp(source.firstInstallTime);
            setVersion(source.versionName);
            setName(source.name);
            setType(source.versionCode);
            setEnabled(source.isSystemApp);
            setPath(source.sourceDir);
            setTitle(source.installerPackageName);
            setVisible(source.isPreloaded);
            setHash(source.sha256);
            // Only a non-null hash array is copied; otherwise the list stays empty instead of
            // Arrays.asList throwing on null.
            if (source.certificateHashes != null) {
                replaceTags(source.certificateHashes);
            }
        }
    }

    @Override
    public String getVersion() {
        return this.security;
    }

    @Override
    public RealmList getItems() {
        return this.tags;
    }

    @Override
    public String getPath() {
        return this.bssid;
    }

    @Override
    public String getTitle() {
        return this.detail;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean isVisible() {
        return this.active;
    }

    @Override
    public boolean isEnabled() {
        return this.trusted;
    }

    @Override
    public String getHash() {
        return this.key;
    }

    @Override
    public String getName() {
        return this.label;
    }

    @Override
    public String getType() {
        return this.status;
    }

    @Override
    public String getId() {
        return this.ssid;
    }

    @Override
    public String getDescription() {
        return this.extra;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setEnabled(boolean trusted) {
        this.trusted = trusted;
    }

    @Override
    public void setVersion(String security) {
        this.security = security;
    }

    @Override
    public void setDescription(String extra) {
        this.extra = extra;
    }

    @Override
    public void setType(String status) {
        this.status = status;
    }

    @Override
    public void setTitle(String detail) {
        this.detail = detail;
    }

    @Override
    public void setId(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setName(String label) {
        this.label = label;
    }

    @Override
    public void setVisible(boolean active) {
        this.active = active;
    }

    @Override
    public void setHash(String key) {
        this.key = key;
    }

    @Override
    public void setItems(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void setPath(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Replaces the contents rather than appending: a list holding a and b becomes just c after
     * replaceTags({c}). A null array throws NullPointerException from Arrays.asList after the list
     * has already been cleared.
     */
    public final void replaceTags(String[] tags) {
        getItems().clear();
        getItems().addAll(Arrays.asList(tags));
    }
}
