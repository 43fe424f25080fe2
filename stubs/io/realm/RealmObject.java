// Stand-in for Realm Java's RealmObject: the base of the models; managed while a Realm holds it.
package io.realm;

public abstract class RealmObject {
    transient RealmStore realm$store;

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realm$store.remove(this);
    }
}
