/*
 * Turns on notifications for one characteristic. It enables them locally with
 * setCharacteristicNotification, waits one second, then writes ENABLE_NOTIFICATION_VALUE to the
 * given descriptor. Unlike the other operations, it does not sleep after its final request, and
 * hasCompletionCallback returns false.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

import java.util.UUID

import timber.log.Timber

class SetNotificationOperation(
        device: BluetoothDevice,
        private val serviceUuid: UUID,
        private val characteristicUuid: UUID,
        private val descriptorUuid: UUID
) : GattOperation(device) {
    override fun execute(bluetoothGatt: BluetoothGatt) {
        val service = bluetoothGatt.getService(serviceUuid)
        if (service != null) {
            val characteristic = service.getCharacteristic(characteristicUuid)
            if (characteristic != null) {
                bluetoothGatt.setCharacteristicNotification(characteristic, true)
                try {
                    // A fixed 1000 ms pause, not delayInMillis, comes between the local enable and
                    // the descriptor write.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                val descriptor = characteristic.getDescriptor(descriptorUuid)
                // A missing descriptor is skipped without logging, which leaves only the local
                // enable in place.
                if (descriptor != null) {
                    Timber.i("execute(): Writing ENABLE_NOTIFICATION_VALUE descriptor")
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    bluetoothGatt.writeDescriptor(descriptor)
                }
            } else {
                Timber.e("Unable to get characteristic")
            }
        } else {
            Timber.e("Unable to get service")
        }
    }

    override fun hasCompletionCallback(): Boolean {
        return false
    }
}
