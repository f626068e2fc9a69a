/*
 * Reads one descriptor from a connected GATT server and hands its bytes to a
 * DescriptorReadCallback. execute looks up the service, the characteristic and the descriptor by
 * UUID in that order. It then starts the read and sleeps for delayInMillis. The first lookup that
 * returns null logs an error instead. onRead takes the value of the descriptor it receives and
 * forwards it through callback.call, with no logging or checks.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

import java.util.UUID

import timber.log.Timber

class DescriptorReadOperation(
        device: BluetoothDevice,
        private val serviceUuid: UUID,
        private val characteristicUuid: UUID,
        private val descriptorUuid: UUID,
        private val callback: DescriptorReadCallback
) : GattOperation(device) {
    override fun execute(bluetoothGatt: BluetoothGatt) {
        Timber.i("execute(): Reading from descriptor = %s", descriptorUuid)
        val service = bluetoothGatt.getService(serviceUuid)
        if (service != null) {
            val characteristic = service.getCharacteristic(characteristicUuid)
            if (characteristic != null) {
                val descriptor = characteristic.getDescriptor(descriptorUuid)
                if (descriptor != null) {
                    bluetoothGatt.readDescriptor(descriptor)
                    try {
                        // Pauses 50 ms after the request; an interruption is printed and the
                        // method then returns.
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

    fun onRead(descriptor: BluetoothGattDescriptor) {
        callback.call(descriptor.value)
    }

    /**
     * Receives the raw descriptor bytes passed on by onRead.
     */
    interface DescriptorReadCallback {
        fun call(value: ByteArray)
    }
}
