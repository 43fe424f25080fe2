// Stand-in for Realm Java's RealmQuery: conditions on the Java fields of a model, answered from the stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> condition) {
        Field field = RealmStore.field(type, fieldName);
        conditions.add(row -> condition.test(RealmStore.get(field, row)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, stored -> stored != null && ((Number) stored).longValue() == value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, stored -> ((Number) stored).longValue() < value);
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (Object row : store.rows(type)) {
                if (conditions.stream().allMatch(condition -> condition.test(row))) {
                    found.add(type.cast(row));
                }
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }
}
