package app.storage;

import io.realm.h;

public class AccountStore {

    /**
     * Obtained once at construction and shared by every method of this store.
     */
    h realm = h.n();


    public void deleteAll() {
        realm.a();
        realm.a(TrackerAccount.class);
        realm.f();
    }

    public void save(TrackerAccount account) {
        realm.a();
        realm.c(account);
        realm.f();
    }

    public TrackerAccount getTracker() {
        return realm.c(TrackerAccount.class).a();
    }
}
