package io.realm;

/**
 * Stand-in for io.realm.RealmObject (see Realm): the base class of what the store keeps.
 */
public abstract class RealmObject {
}
