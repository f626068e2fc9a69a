// Stand-in for Realm Java's io.realm.DynamicRealm: the Realm handed to a RealmMigration.
package io.realm;

/**
 * Offers no getSchema or where here, unlike Realm's DynamicRealm.
 */
public final class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmStore store) {
        super(store);
    }
}
