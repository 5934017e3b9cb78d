/*
 * Opens the default Realm once, when the object is built, and uses it to clear, upsert and read
 * TrackerAccount objects. Each write runs in its own transaction.
 */
package app.storage;

import io.realm.Realm;

public class AccountStore {

    Realm realm = Realm.getDefaultInstance();


    public void deleteAll() {
        realm.beginTransaction();
        realm.delete(TrackerAccount.class);
        realm.commitTransaction();
    }

    public void save(TrackerAccount account) {
        realm.beginTransaction();
        realm.insertOrUpdate(account);
        realm.commitTransaction();
    }

    public TrackerAccount getTracker() {
        // Returns null when no account is stored.
        return realm.where(TrackerAccount.class).findFirst();
    }
}
