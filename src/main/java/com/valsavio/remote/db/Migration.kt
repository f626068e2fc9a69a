/*
 * Realm schema migration hook that returns without changing anything, whatever the version
 * numbers.
 */
package com.valsavio.remote.db

import io.realm.DynamicRealm
import io.realm.RealmMigration

class Migration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        return
    }
}
