// Stand-in for Realm Java's RealmMigration: moves a file's schema and objects from an older version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
