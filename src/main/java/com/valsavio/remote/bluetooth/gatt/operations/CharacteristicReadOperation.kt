/*
 * Asks a connected GATT server to read one characteristic and hands the bytes to a function
 * callback. execute looks up the service, then the characteristic, starts the read and then blocks
 * the thread for delayInMillis. onRead takes the value from the characteristic it is given, logs
 * it as ASCII and passes it to callback.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import com.valsavio.remote.utils.toAscii

import java.util.UUID

import timber.log.Timber

class CharacteristicReadOperation(
        device: BluetoothDevice,
        private val serviceUuid: UUID,
        private val characteristicUuid: UUID,
        private val callback: (ByteArray) -> Unit
) : GattOperation(device) {
    override fun execute(bluetoothGatt: BluetoothGatt) {
        Timber.i("execute(): Reading from characteristic %s", characteristicUuid)
        val service = bluetoothGatt.getService(serviceUuid)
        // A missing service or characteristic only logs an error and returns without starting a
        // read.
        if (service != null) {
            val characteristic = service.getCharacteristic(characteristicUuid)
            if (characteristic != null) {
                bluetoothGatt.readCharacteristic(characteristic)
                try {
                    // Blocks for the 50 ms default from GattOperation; an interruption is printed
                    // and execute returns normally.
                    Thread.sleep(delayInMillis)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            } else {
                Timber.e("Unable to get characteristic")
            }
        } else {
            Timber.e("Unable to get service")
        }

    }

    override fun hasCompletionCallback(): Boolean {
        return true
    }

    fun onRead(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        Timber.i("onRead(): Read value = %s", value.toAscii())
        callback(value)
    }
}
