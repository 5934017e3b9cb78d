package io.realm;

/**
 * Stand-in for io.realm.RealmConfiguration (see Realm). The in-memory store has no schema to
 * migrate, so the options only build the configuration.
 */
public class RealmConfiguration {

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
