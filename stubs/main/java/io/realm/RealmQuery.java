package io.realm;

import java.util.List;

/**
 * Stand-in for io.realm.RealmQuery (see Realm): the objects of one class, in the order stored.
 */
public class RealmQuery<E extends RealmObject> {

    private final List<E> results;

    RealmQuery(List<E> results) {
        this.results = results;
    }

    /**
     * Fixed at where(); Realm queries at findFirst.
     */
    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }
}
