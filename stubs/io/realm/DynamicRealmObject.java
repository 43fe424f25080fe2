// Stand-in for Realm Java's DynamicRealmObject: one object's values by column name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class DynamicRealmObject {
    final Map<String, Object> values = new LinkedHashMap<>();
    /** The model object this row became when a typed Realm read it. */
    Object typed;

    DynamicRealmObject(RealmObjectSchema schema) {
        for (Map.Entry<String, Supplier<Object>> field : schema.fields.entrySet()) {
            values.put(field.getKey(), field.getValue().get());
        }
    }

    private String check(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field not found: " + fieldName);
        }
        return fieldName;
    }

    public void setString(String fieldName, String value) {
        values.put(check(fieldName), value);
    }

    public String getString(String fieldName) {
        return (String) values.get(check(fieldName));
    }

    public RealmList<DynamicRealmObject> getList(String fieldName) {
        return (RealmList<DynamicRealmObject>) values.get(check(fieldName));
    }

    public <E> RealmList<E> getList(String fieldName, Class<E> primitiveType) {
        return (RealmList<E>) values.get(check(fieldName));
    }
}
