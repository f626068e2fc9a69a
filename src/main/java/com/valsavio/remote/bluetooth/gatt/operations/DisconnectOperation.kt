/*
 * Ends the GATT connection and then closes the BluetoothGatt, releasing its client resources; it
 * cannot be reused afterwards.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

class DisconnectOperation(device: BluetoothDevice) : GattOperation(device) {
    override fun execute(bluetoothGatt: BluetoothGatt) {
        bluetoothGatt.disconnect()
        bluetoothGatt.close()
    }

    override fun hasCompletionCallback(): Boolean {
        return true
    }
}
