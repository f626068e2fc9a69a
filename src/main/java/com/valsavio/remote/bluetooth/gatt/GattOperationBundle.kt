/*
 * Groups GattOperations in one list, and addOperation links each added operation back to this
 * bundle.
 */
package com.valsavio.remote.bluetooth.gatt

import com.valsavio.remote.bluetooth.gatt.operations.GattOperation

class GattOperationBundle(
        val operations: ArrayList<GattOperation> = arrayListOf()
) {
    fun addOperation(operation: GattOperation) {
        operations.add(operation)
        operation.bundle = this
    }
}
