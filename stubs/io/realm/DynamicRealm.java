// Stand-in for Realm Java's DynamicRealm: a file's objects by schema name, as a migration sees them.
package io.realm;

import java.io.Closeable;

public class DynamicRealm implements Closeable {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    /** Opens the configuration's file as it is, without migrating it. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        synchronized (store) {
            if (store.version < 0) {
                store.version = configuration.getSchemaVersion();
            }
        }
        return new DynamicRealm(store);
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema schema = store.schemas.get(className);
        if (schema == null) {
            throw new IllegalArgumentException("Class not found: " + className);
        }
        DynamicRealmObject object = new DynamicRealmObject(schema);
        store.rows(className).add(object);
        return object;
    }

    @Override
    public void close() {
    }
}
