// Stand-in for Realm's RealmQuery (io.realm; Realm's native library cannot load on this JVM): field
// value filters and one sort over the stored objects of a class.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final Map<String, Set<Object>> filters = new LinkedHashMap<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        // A second in() on the same field replaces the first set of values here, while Realm would
        // AND both conditions.
        filters.put(fieldName, new HashSet<Object>(Arrays.asList(values)));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.class) {
            for (Object o : Realm.table(clazz)) {
                boolean match = true;
                for (Map.Entry<String, Set<Object>> filter : filters.entrySet()) {
                    match &= filter.getValue().contains(Realm.valueOf(o, filter.getKey()));
                }
                if (match) found.add(clazz.cast(o));
            }
        }
        if (sortField != null) {
            Collections.sort(found, (a, b) -> {
                int c = ((Comparable) Realm.valueOf(a, sortField)).compareTo(Realm.valueOf(b, sortField));
                return sortOrder == Sort.DESCENDING ? -c : c;
            });
        }
        return new RealmResults<>(clazz, found);
    }
}
