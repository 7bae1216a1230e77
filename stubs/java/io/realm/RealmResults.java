// Stand-in for Realm's RealmResults (io.realm; Realm's native library cannot load on this JVM): the
// objects a query found, as a list fixed when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Class<E> clazz, List<E> items) {
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Removes these objects from the store; the results are then empty. */
    public boolean deleteAllFromRealm() {
        // No transaction is required here, whereas Realm throws IllegalStateException when this
        // runs outside one.
        if (items.isEmpty()) return false;
        Realm.delete(clazz, items);
        items.clear();
        return true;
    }
}
