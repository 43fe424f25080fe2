// Stand-in for Realm Java's RealmSchema: the classes of a file, as a migration changes them.
package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The class with that schema name, or null. */
    public RealmObjectSchema get(String className) {
        return store.schemas.get(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema(store, className);
        store.schemas.put(className, schema);
        return schema;
    }
}
