// Stand-in for Realm Java's ProxyState: where a model object is stored.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

public final class ProxyState<E extends RealmObject> {
    private final E model;

    public ProxyState(E model) {
        this.model = model;
    }

    public Row getRow$realm() {
        return () -> new Table(RealmStore.tableName(model.getClass()));
    }
}
