// Stand-in for Realm Java's ColumnInfo: the column keys of one class by Java field name.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public abstract class ColumnInfo {
    private final Map<String, Long> columnKeys;

    protected ColumnInfo(int mapSize) {
        this.columnKeys = new HashMap<>(mapSize);
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
        this.columnKeys = new HashMap<>(src.columnKeys);
    }

    protected abstract ColumnInfo copy(boolean mutable);

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);

    protected final long addColumnDetails(String javaName, String internalName, OsObjectSchemaInfo objectSchemaInfo) {
        long key = objectSchemaInfo.getColumnKey(internalName);
        columnKeys.put(javaName, key);
        return key;
    }
}
