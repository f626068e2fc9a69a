/*
 * Collects the UUIDs of the standard and custom GATT services, characteristics and descriptor that
 * the app uses. It also turns Android connection-state and GATT status integers into their
 * constant names as strings. The read and write aliases point at the two custom characteristics.
 * Callers can then pick a characteristic by direction instead of by its raw name.
 */
package com.valsavio.remote.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import java.util.UUID

@Suppress("unused")
object Gatt {
    val SERVICE_GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")
    val CHARACTERISTIC_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")

    // Client characteristic configuration descriptor, used to enable notifications and indications
    var CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")


    // Our definitions

    val SERVICE_DATA_SERVICE: UUID = UUID.fromString("c834e4d5-aa05-4659-a859-9390e9dbedcf")

    // Used for reading
    val CHARACTERISTIC_TELDATA1: UUID = UUID.fromString("c598e5c9-8599-442a-8b24-63375feb6f56")

    // Used for writing
    val CHARACTERISTIC_TELDATA2: UUID = UUID.fromString("45ea6ea4-3f6e-46b1-ad3a-f7b7368b83ca")

    /**
     * Changing these two aliases swaps which characteristic every caller reads from and writes to,
     * with no change needed at the call sites.
     */
    val CHARACTERISTIC_READ = CHARACTERISTIC_TELDATA1
    val CHARACTERISTIC_WRITE = CHARACTERISTIC_TELDATA2


    /**
     * Only the four BluetoothProfile states are covered. Any other integer returns "Unknown".
     */
    fun nameForConnectionState(state: Int): String {
        return when (state) {
            BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED"
            BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
            BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
            BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
            else -> "Unknown"
        }
    }


    /**
     * Ten status constants are mapped, and every other code returns "Unknown". Callers that need
     * to tell those unmapped codes apart must keep the raw integer themselves.
     */
    fun nameForStatus(status: Int): String {
        return when (status) {
            BluetoothGatt.GATT_SUCCESS -> "GATT_SUCCESS"
            BluetoothGatt.GATT_READ_NOT_PERMITTED -> "GATT_READ_NOT_PERMITTED"
            BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> "GATT_WRITE_NOT_PERMITTED"
            BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> "GATT_INSUFFICIENT_AUTHENTICATION"
            BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> "GATT_REQUEST_NOT_SUPPORTED"
            BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> "GATT_INSUFFICIENT_ENCRYPTION"
            BluetoothGatt.GATT_INVALID_OFFSET -> "GATT_INVALID_OFFSET"
            BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> "GATT_INVALID_ATTRIBUTE_LENGTH"
            BluetoothGatt.GATT_CONNECTION_CONGESTED -> "GATT_CONNECTION_CONGESTED"
            BluetoothGatt.GATT_FAILURE -> "GATT_FAILURE"
            else -> "Unknown"
        }
    }


}
