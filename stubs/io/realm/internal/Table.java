// Stand-in for Realm Java's Table: the table of one class, named by Realm's "class_" prefix and the class's schema name.
package io.realm.internal;

public class Table {
    private final String className;

    public Table(String className) {
        this.className = className;
    }

    public String getName() {
        return "class_" + className;
    }
}
