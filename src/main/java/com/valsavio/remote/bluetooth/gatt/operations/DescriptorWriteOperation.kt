/*
 * Requests a write of one descriptor on a connected GATT server. execute looks up the service, the
 * characteristic and the descriptor by UUID in that order, calls writeDescriptor and then blocks
 * for delayInMillis. The first lookup that returns null logs an error and ends the call.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import java.util.UUID

import timber.log.Timber

class DescriptorWriteOperation(
        device: BluetoothDevice,
        private val serviceUuid: UUID,
        private val characteristicUuid: UUID,
        private val descriptorUuid: UUID
) : GattOperation(device) {
    override fun execute(bluetoothGatt: BluetoothGatt) {
        Timber.i("execute(): Writing to descriptor = %s", descriptorUuid)
        val service = bluetoothGatt.getService(serviceUuid)
        if (service != null) {
            val characteristic = service.getCharacteristic(characteristicUuid)
            if (characteristic != null) {
                val descriptor = characteristic.getDescriptor(descriptorUuid)
                if (descriptor != null) {
                    // No value is assigned here, so writeDescriptor sends whatever value the
                    // descriptor object already holds.
                    bluetoothGatt.writeDescriptor(descriptor)
                    try {
                        // The 50 ms pause from GattOperation.delayInMillis.
                        Thread.sleep(delayInMillis)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                } else {
                    Timber.e("Unable to get descriptor")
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
