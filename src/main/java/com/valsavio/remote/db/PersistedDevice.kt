/*
 * Realm-stored snapshot of a Bluetooth device; fromDevice copies the address, name and product
 * name from a Device and stamps lastSeen with the time of the call.
 */
package com.valsavio.remote.db

import com.valsavio.remote.bluetooth.Device
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * @see [com.valsavio.remote.bluetooth.Device]
 */
open class PersistedDevice : RealmObject()
{
    /**
     * The device address is the key, so every snapshot of the same device shares one key.
     */
    @PrimaryKey
    var id: String? = null
    var name: String? = null
    var product: String? = null
    var lastSeen: Date? = null

    companion object {
        fun fromDevice(device: Device): PersistedDevice
        {
            val persistedDevice = PersistedDevice()
            persistedDevice.id = device.address
            persistedDevice.name = device._name
            persistedDevice.product = device.product?.name
            persistedDevice.lastSeen = Date()

            return persistedDevice
        }
    }
}
