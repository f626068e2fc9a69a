/*
 * Writes a fixed byte array to one characteristic on a connected GATT server. execute finds the
 * service and then the characteristic by UUID, stores the bytes on the characteristic, requests
 * the write and then blocks for delayInMillis. If either lookup returns null, it only logs an
 * error.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import com.valsavio.remote.utils.toAscii

import java.util.UUID

import timber.log.Timber

class CharacteristicWriteOperation(
        device: BluetoothDevice,
        private val serviceUuid: UUID,
        private val characteristicUuid: UUID,
        private val value: ByteArray
) : GattOperation(device) {
    override fun execute(bluetoothGatt: BluetoothGatt) {
        Timber.i("execute(): Writing to characteristic = %s, value = %s", characteristicUuid, value.toAscii())
        val service = bluetoothGatt.getService(serviceUuid)
        if (service != null) {
            val characteristic = service.getCharacteristic(characteristicUuid)
            if (characteristic != null) {
                // This value has to be set before writeCharacteristic, because that call sends
                // whatever value the characteristic object holds.
                characteristic.value = value
                bluetoothGatt.writeCharacteristic(characteristic)
                try {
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
}
