// Stand-in for Realm Java's RealmObjectProxy: the interface of the proxies Realm's transformer generates; none exist here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
