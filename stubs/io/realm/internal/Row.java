// Stand-in for Realm Java's Row: one stored object.
package io.realm.internal;

public interface Row {
    Table getTable();
}
