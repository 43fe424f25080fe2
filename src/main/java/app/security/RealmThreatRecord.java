/*
 * Realm model stored as the "DeviceThreatCache" table, and the MalwareCacheAccessor implementation
 * for it. Several Java fields are mapped to columns with different names: name to "type", packages
 * to "affectedApps", sessions to "errorCodes", and version to "detectionTimestamp". Each field has
 * a realmGet$/realmSet$ pair. Realm's generated proxy subclass overrides these so that managed
 * objects read and write the database rather than the plain fields.
 */
package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "DeviceThreatCache")
public class RealmThreatRecord extends RealmObject implements MalwareCacheAccessor {
    public String hash;
    public String label;
    /**
     * The field stored in the "type" column is the primary key, so a second record with the same
     * value is a duplicate key rather than a new row.
     */
    @PrimaryKey
    @RealmField(name = "type")
    public String name;
    @RealmField(name = "affectedApps")
    public RealmList packages;
    @RealmField(name = "errorCodes")
    public RealmList<Integer> sessions;
    /**
     * Stored under "detectionTimestamp" as a long.
     */
    @RealmField(name = "detectionTimestamp")
    public long version;
    public String url;

    @Override
    public String realmGet$hash() {
        return this.hash;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public RealmList realmGet$packages() {
        return this.packages;
    }

    @Override
    public RealmList realmGet$sessions() {
        return this.sessions;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public long realmGet$version() {
        return this.version;
    }

    @Override
    public void realmSet$hash(String str) {
        this.hash = str;
    }

    @Override
    public void realmSet$name(String str) {
        this.name = str;
    }

    @Override
    public void realmSet$packages(RealmList realmList) {
        this.packages = realmList;
    }

    @Override
    public void realmSet$sessions(RealmList realmList) {
        this.sessions = realmList;
    }

    @Override
    public void realmSet$url(String str) {
        this.url = str;
    }

    @Override
    public void realmSet$version(long j) {
        this.version = j;
    }

    public RealmThreatRecord() {
        // For a managed proxy instance, the Realm object context is injected before the list
        // setters run, so that the setters called next go through the proxy with its context in
        // place.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Both lists start empty, not null, for a new object. They are set through the setters so
        // that the proxy overrides apply.
        realmSet$packages(new RealmList());
        realmSet$sessions(new RealmList());
    }

    @Override
    public void realmSet$label(String str) {
        this.label = str;
    }

    @Override
    public String realmGet$label() {
        return this.label;
    }
}
