// Stand-in for Realm Java's io.realm.RealmModel: marks the classes a Realm stores.
package io.realm;

public interface RealmModel {
}
