// Stand-in for Realm Java's io.realm.RealmObject: base class of the app's stored models.
package io.realm;

/**
 * Offers no instance methods such as isValid or deleteFromRealm, unlike Realm's RealmObject.
 */
public abstract class RealmObject implements RealmModel {
}
