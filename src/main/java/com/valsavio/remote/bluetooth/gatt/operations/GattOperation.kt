/*
 * Base for GATT operations: each one holds its target device and an optional link to its bundle.
 * Subclasses implement execute and hasCompletionCallback, and all share a fixed 50 ms delay and a
 * 10000 ms timeout.
 */
package com.valsavio.remote.bluetooth.gatt.operations

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import com.valsavio.remote.bluetooth.gatt.GattOperationBundle

abstract class GattOperation(
        val device: BluetoothDevice
) {
    companion object {
        private const val DEFAULT_DELAY_IN_MILLIS = 50L
        private const val DEFAULT_TIMEOUT_IN_MILLIS = 10000L
    }

    /**
     * Set by GattOperationBundle.addOperation and null until then.
     */
    var bundle: GattOperationBundle? = null

    abstract fun execute(bluetoothGatt: BluetoothGatt)
    abstract fun hasCompletionCallback(): Boolean
    val timeoutInMillis: Long
        get() = DEFAULT_TIMEOUT_IN_MILLIS
    val delayInMillis: Long
        get() = DEFAULT_DELAY_IN_MILLIS
}
