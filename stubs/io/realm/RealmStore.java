// Stand-in for Realm Java's storage engine (native on Android): keeps each configuration's objects in memory.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one Realm file. Rows are typed model objects, or DynamicRealmObjects until a
 * typed Realm first reads their table (a migrated file); column names are the internal names.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    final Map<String, RealmObjectSchema> schemas = new LinkedHashMap<>();
    private final Map<String, List<Object>> tables = new HashMap<>();
    long version = -1;

    static synchronized RealmStore of(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.getPath(), path -> new RealmStore());
    }

    synchronized List<Object> rows(String table) {
        return tables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    /** The rows of a model class, each converted to that class if it is still a dynamic row. */
    synchronized List<Object> rows(Class<?> type) {
        List<Object> rows = rows(tableName(type));
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, typed(rows.get(i), type));
        }
        return rows;
    }

    synchronized <E> E copy(E object, boolean update) {
        if (object == null || ((RealmObject) object).realm$store == this) {
            return object;
        }
        Class<?> type = object.getClass();
        List<Object> rows = rows(type);
        Field key = primaryKey(type);
        if (update && key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
        }
        Object target = null;
        for (Object row : rows) {
            if (key != null && Objects.equals(get(key, row), get(key, object))) {
                target = row;
            }
        }
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
        }
        if (target == null) {
            target = newInstance(type);
            ((RealmObject) target).realm$store = this;
            rows.add(target);
        }
        for (Field field : fields(type)) {
            Object value = get(field, object);
            if (value instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add(item instanceof RealmObject ? copy(item, update && primaryKey(item.getClass()) != null) : item);
                }
                value = list;
            } else if (value instanceof RealmObject) {
                value = copy(value, update && primaryKey(value.getClass()) != null);
            }
            set(field, target, value);
        }
        return (E) target;
    }

    /** A deep copy that belongs to no Realm. */
    static <E> E detach(E object) {
        if (object == null) {
            return null;
        }
        Object copy = newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add(item instanceof RealmObject ? detach(item) : item);
                }
                value = list;
            } else if (value instanceof RealmObject) {
                value = detach(value);
            }
            set(field, copy, value);
        }
        return (E) copy;
    }

    synchronized void delete(Class<?> type) {
        for (Object row : rows(type)) {
            ((RealmObject) row).realm$store = null;
        }
        rows(tableName(type)).clear();
    }

    synchronized void remove(RealmObject object) {
        rows(tableName(object.getClass())).removeIf(row -> row == object);
        object.realm$store = null;
    }

    private Object typed(Object row, Class<?> type) {
        if (!(row instanceof DynamicRealmObject)) {
            return row;
        }
        DynamicRealmObject dynamic = (DynamicRealmObject) row;
        if (dynamic.typed == null) {
            dynamic.typed = newInstance(type);
            ((RealmObject) dynamic.typed).realm$store = this;
            for (Field field : fields(type)) {
                Object value = dynamic.values.get(columnName(field));
                if (value instanceof List) {
                    Class<?> element = field.getGenericType() instanceof ParameterizedType
                            ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : null;
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (List<?>) value) {
                        list.add(element == null ? item : typed(item, element));
                    }
                    value = list;
                } else if (value instanceof DynamicRealmObject) {
                    value = typed(value, field.getType());
                }
                if (value != null || !field.getType().isPrimitive()) {
                    set(field, dynamic.typed, value);
                }
            }
        }
        return dynamic.typed;
    }

    static String tableName(Class<?> type) {
        RealmClass annotation = type.getAnnotation(RealmClass.class);
        String name = annotation == null ? "" : annotation.name().isEmpty() ? annotation.value() : annotation.name();
        return name.isEmpty() ? type.getSimpleName() : name;
    }

    static String columnName(Field field) {
        RealmField annotation = field.getAnnotation(RealmField.class);
        String name = annotation == null ? "" : annotation.name().isEmpty() ? annotation.value() : annotation.name();
        return name.isEmpty() ? field.getName() : name;
    }

    /** The persisted fields of a model class: not static, not transient, declared below RealmObject. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** A query names the Java field; an unknown name is an error, as in Realm. */
    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + tableName(type));
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject needs a public constructor with no arguments: " + type, e);
        }
    }
}
