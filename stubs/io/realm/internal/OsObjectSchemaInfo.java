// Stand-in for Realm Java's OsObjectSchemaInfo: the columns of one class, a column's key being its position.
package io.realm.internal;

import java.util.Arrays;
import java.util.List;

public class OsObjectSchemaInfo {
    private final String className;
    private final List<String> columns;

    public OsObjectSchemaInfo(String className, String... columns) {
        this.className = className;
        this.columns = Arrays.asList(columns);
    }

    public String getClassName() {
        return className;
    }

    public long getColumnKey(String columnName) {
        return columns.indexOf(columnName);
    }
}
