/*
 * Realm module whose schema is limited to the single listed class, PersistedDevice.
 */
package com.valsavio.remote.db

import io.realm.annotations.RealmModule

@RealmModule (classes = arrayOf(PersistedDevice::class))
class Module
