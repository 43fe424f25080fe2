// Stand-in for Realm Java's RealmConfiguration: a file name in the directory given to Realm.init, a schema version and a migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File file;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.file = new File(builder.directory, builder.name);
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.directory = Realm.directory;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
