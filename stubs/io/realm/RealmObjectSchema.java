// Stand-in for Realm Java's RealmObjectSchema: one class of a file; each change applies to its stored objects.
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class RealmObjectSchema {
    private final RealmStore store;
    private final String className;
    /** Each field and the value a new object gets for it. */
    final Map<String, Supplier<Object>> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private RealmObjectSchema add(String fieldName, Supplier<Object> initial) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, initial);
        for (Object row : store.rows(className)) {
            ((DynamicRealmObject) row).values.put(fieldName, initial.get());
        }
        return this;
    }

    private String check(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalStateException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return fieldName;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Object initial = null;
        if (fieldType == boolean.class) {
            initial = false;
        } else if (fieldType == long.class) {
            initial = 0L;
        } else if (fieldType == int.class) {
            initial = 0;
        }
        Object value = initial;
        add(fieldName, () -> value);
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            addPrimaryKey(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return add(fieldName, RealmList::new);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, RealmList::new);
    }

    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(check(fieldName));
        for (Object row : store.rows(className)) {
            ((DynamicRealmObject) row).values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        add(newFieldName, fields.get(check(currentFieldName)));
        for (Object row : store.rows(className)) {
            ((DynamicRealmObject) row).values.put(newFieldName, ((DynamicRealmObject) row).values.get(currentFieldName));
        }
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return removeField(currentFieldName);
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        primaryKey = check(fieldName);
        return this;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema transform(Function function) {
        for (Object row : store.rows(className).toArray()) {
            function.apply((DynamicRealmObject) row);
        }
        return this;
    }
}
