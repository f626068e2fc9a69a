/*
 * Runs Bluetooth LE GATT operations one at a time across all devices and fans the results out to
 * listeners registered per device address. queueOperation() groups its arguments into a bundle and
 * appends them to a shared FIFO. drive() then polls the head into currentOperation, arms a timeout
 * and either executes it on the stored gatt or opens a connection first. Each completion callback
 * clears the matching current operation and calls drive() again, so the queue advances one step
 * per completion. If no completion arrives before the timeout, the whole bundle is dropped. The
 * queue, currentOperation and the address-to-gatt map are shared by every device.
 */
package com.valsavio.remote.bluetooth.gatt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import com.valsavio.remote.App
import com.valsavio.remote.bluetooth.Gatt
import com.valsavio.remote.bluetooth.gatt.operations.CharacteristicReadOperation
import com.valsavio.remote.bluetooth.gatt.operations.CharacteristicWriteOperation
import com.valsavio.remote.bluetooth.gatt.operations.DescriptorReadOperation
import com.valsavio.remote.bluetooth.gatt.operations.DescriptorWriteOperation
import com.valsavio.remote.bluetooth.gatt.operations.GattOperation
import com.valsavio.remote.bluetooth.gatt.operations.SetNotificationOperation
import com.valsavio.remote.bluetooth.requests.Requests
import com.valsavio.remote.bluetooth.responses.Response
import com.valsavio.remote.utils.toAscii
import com.valsavio.remote.utils.toHex
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Singleton, so every device shares one queue and one current operation; an operation for one
 * device waits behind an unfinished operation for any other.
 */
@ExperimentalUnsignedTypes
object GattManager {


    /**
     * Lazy, so the system service is looked up only on the first getConnectionState() call, not
     * when the object is first touched.
     */
    private val manager by lazy {
        App.instance.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    /**
     * Concurrent queue, so cancelOperationsForDevice() can remove entries while iterating; its
     * iterator is weakly consistent and never throws ConcurrentModificationException.
     */
    private val queue = ConcurrentLinkedQueue<GattOperation>()

    // Address to gatt server map
    private val gattServers = ConcurrentHashMap<String, BluetoothGatt>()

    private val gattLocks = ConcurrentHashMap<BluetoothGatt, Boolean>()

    /**
     * Null means idle. Each completion callback that matches it clears this and calls drive() to
     * start the next queued operation.
     */
    private var currentOperation: GattOperation? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises
     * GattManager, so that thread needs a Looper, and timeouts run on it.
     */
    private val operationTimeoutHandler = Handler()

    /**
     * On adapter STATE_ON or STATE_OFF, services are rediscovered on every stored gatt. Each
     * discovery reaches onServicesDiscovered, which retries the operation captured at connect time
     * and fires onReady again.
     */
    fun notifyStateChanged(newState: Int) {
        Timber.i("notifyStateChanged(): newState = $newState")

        if (newState == BluetoothAdapter.STATE_ON || newState == BluetoothAdapter.STATE_OFF) {
            gattServers.values.forEach {
                it.discoverServices()
            }
        }
    }

    /**
     * Drops queued operations whose device matches the address and clears the current one if it
     * matches, then drive() starts the next. The pending timeout is not removed here; drive()
     * reposts it only when it starts another operation.
     */
    @Synchronized
    fun cancelOperationsForDevice(address: String?) {
        Timber.d("cancelOperationsForDevice() called with: address = [$address]")

        queue.forEach {
            if (it.device.address == address) {
                queue.remove(it)
            }
        }

        if (currentOperation?.device?.address == address) {
            currentOperation = null
        }

        drive()
    }

    /**
     * Kept as a single field so removeCallbacks() in drive() matches the same instance and drops
     * the previous operation's timeout.
     */
    private val cancelCurrentOperationBundleRunnable = Runnable {
        cancelCurrentOperationBundle()
    }

    /**
     * Timeout path: clears the current operation and removes its queued siblings. For example,
     * with bundle [A, B, C] and A timing out, B and C leave the queue and the next bundle starts.
     */
    @Synchronized
    internal fun cancelCurrentOperationBundle() {
        if (currentOperation == null) {
            return
        }

        Timber.i("cancelCurrentOperationBundle(): Cancelling current operation. Queue size before = %s", queue.size)

        currentOperation?.bundle?.operations?.forEach {
            queue.remove(it)
        }

        Timber.i("cancelCurrentOperationBundle(): Queue size after cancellation = %s", queue.size)

        currentOperation = null
        drive()
    }

    /**
     * All arguments share one bundle, so a timeout on any of them cancels the rest. For example,
     * queueOperation(write, read) appends write then read, and drive() starts write only if
     * nothing is current.
     */
    @Synchronized
    fun queueOperation(vararg gattOperation: GattOperation) {
        // The queue order follows the argument order.
        val bundle = GattOperationBundle()
        gattOperation.forEach { bundle.addOperation(it) }

        bundle.operations.forEach { queue.add(it) }

        drive()
    }

    /**
     * No-op while an operation is current; the completion callbacks, cancellations and timeout are
     * what restart it.
     */
    @Synchronized
    internal fun drive() {
        if (currentOperation != null) {
            return
        }

        if (queue.size == 0) {
            Timber.v("drive(): Queue empty, drive loop stopped")
            currentOperation = null
            return
        }

        queue.poll()?.let { gattOperation ->
            setCurrentOperation(gattOperation)
            operationTimeoutHandler.removeCallbacks(cancelCurrentOperationBundleRunnable)
            // The timeout is rearmed per operation, so each operation gets its own timeoutInMillis
            // counted from when it starts, not from when it was queued.
            operationTimeoutHandler.postDelayed(cancelCurrentOperationBundleRunnable, gattOperation.timeoutInMillis)

            // Listeners hear the state before the operation runs, e.g. DISCONNECTED when this
            // address has no stored gatt yet.
            val connectionState = getConnectionState(gattOperation.device)
            dispatchConnectionStateChange(gattOperation.device.address, connectionState)

            val gatt = gattServers[gattOperation.device.address]
            if (gatt != null) {
                execute(gatt, gattOperation)
            } else {
                // The polled operation stays current and runs once the new connection has
                // discovered its services, unless a callback or the timeout clears it first.
                connectToDevice(gattOperation.device, gattOperation)
            }
        }
    }

    /**
     * Returns current connection state for the provided device or
     * [ConnectionState.DISCONNECTED] if there is no gatt server for it.
     */
    internal fun getConnectionState(device: BluetoothDevice): ConnectionState {
        // The manager is queried only when a gatt is stored; otherwise the result is DISCONNECTED
        // even if the system still holds a link.
        return gattServers[device.address]?.let {
            ConnectionState.fromStateCode(manager.getConnectionState(device, BluetoothProfile.GATT))
        } ?: ConnectionState.DISCONNECTED
    }

    /**
     * Each connection gets its own callback object capturing operation, which runs after service
     * discovery. A call with no operation only connects and later fires onReady.
     */
    fun connectToDevice(bluetoothDevice: BluetoothDevice, operation: GattOperation? = null) {
        Timber.v("connectToDevice(): Initiating connection to %s", bluetoothDevice.address)

        val callback = object : BluetoothGattCallback() {
            // Status 133 is checked before newState, so a 133 report is always treated as a
            // failure whatever state it claims.
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)

                val dev = gatt.device
                val newConnectionState = ConnectionState.fromStateCode(newState)
                dispatchConnectionStateChange(dev.address, newConnectionState)

                // Handle 133 issue by closing the gatt and removing from servers map
                if (status == 133) {
                    Timber.e("onConnectionStateChange(): Got the status 133 bug, closing gatt")
                    gatt.disconnect()
                    gatt.close()
                    gattServers.remove(dev.address)
                } else if (newConnectionState == ConnectionState.CONNECTED) {
                    Timber.d("onConnectionStateChange(): Connected to device = %s", dev)

                    gattServers[dev.address] = gatt
                    // Characteristics cannot be found until discovery finishes; the waiting
                    // operation starts from onServicesDiscovered, not from here.
                    gatt.discoverServices()
                } else if (newConnectionState == ConnectionState.DISCONNECTED) {
                    Timber.d("onConnectionStateChange(): Disconnected from gatt server %s, newState = %s", dev, newState)

                    // Close gatt server
                    gattServers[dev.address]?.let {
                        it.disconnect()
                        it.close()
                    }

                    // Remove device from our servers
                    gattServers.remove(dev.address)

                    // With the map entry gone, the next queued operation for this address
                    // reconnects through connectToDevice(). Another device's current operation
                    // is left running.
                    completeCurrentOperation(dev.address) { true }

                    // Disconnect and close the gatt this callback was given
                    gatt.disconnect()
                    gatt.close()

                    // Restarts the queue, so operations for other devices continue after this link
                    // drops.
                    drive()
                }
            }


            // The descriptor is passed on only if the current operation is a descriptor read for
            // this device; status is not checked, so a failed read still completes it.
            override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                super.onDescriptorRead(gatt, descriptor, status)

                (completeCurrentOperation(gatt.device.address) { it is DescriptorReadOperation } as DescriptorReadOperation?)?.onRead(descriptor)

                drive()
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                super.onDescriptorWrite(gatt, descriptor, status)

                // A SetNotificationOperation is also counted as finished by a descriptor write.
                completeCurrentOperation(gatt.device.address) { it is DescriptorWriteOperation || it is SetNotificationOperation }
                drive()
            }

            // Runs after every discovery, including ones requested by notifyStateChanged().
            // execute() skips the captured operation unless it is still current, so a stale
            // operation is never run twice.
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                super.onServicesDiscovered(gatt, status)

                Timber.d("onServicesDiscovered(): Services discovered, status = %s", status)
                Timber.d("onServicesDiscovered(): Services = ${gatt.services}")
                Timber.d("onServicesDiscovered(): Data service = " + gatt.getService(Gatt.SERVICE_DATA_SERVICE))

                if (operation != null) {
                    execute(gatt, operation)
                }

                // onReady fires whatever the discovery status is.
                dispatchReady(gatt.device.address)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                super.onCharacteristicWrite(gatt, characteristic, status)

                val charUuid = characteristic.uuid
                val data = characteristic.value
                Timber.v("onCharacteristicWrite(): %s updated to %s on device %s", charUuid, data.toAscii(), gatt.device)

                // Only writes to the write characteristic are reported to listeners.
                if (charUuid == Gatt.CHARACTERISTIC_WRITE) {
                    dispatchDataSent(gatt.device.address, data)
                }

                // Completion does not depend on status, so a failed write advances the queue just
                // like a successful one.
                completeCurrentOperation(gatt.device.address) { it is CharacteristicWriteOperation }
                drive()
            }

            // Unsolicited notifications complete no operation and do not call drive(); they only
            // feed listeners.
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                super.onCharacteristicChanged(gatt, characteristic)

                val charUuid = characteristic.uuid
                val data = characteristic.value
                Timber.v("onCharacteristicChanged(): %s was changed to %s on device = %s", charUuid, data.toAscii(), gatt.device)
                readCharacteristic(gatt, charUuid, data)
            }

            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                super.onCharacteristicRead(gatt, characteristic, status)

                val charUuid = characteristic.uuid
                val data = characteristic.value
                Timber.v("onCharacteristicRead(): %s = %s on device = %s", charUuid, data.toAscii(), gatt.device)
                // A read value goes to listeners like a notification and then completes the
                // pending read operation.
                readCharacteristic(gatt, charUuid, data)

                (completeCurrentOperation(gatt.device.address) { it is CharacteristicReadOperation } as CharacteristicReadOperation?)?.onRead(characteristic)

                drive()
            }

            // Only TELDATA1 values reach listeners. Each value is delivered twice: once parsed
            // into a Response from its ASCII form and once as the raw ASCII string.
            fun readCharacteristic(gatt: BluetoothGatt, charUuid: UUID, data: ByteArray?) {
                Timber.v("readCharacteristic(): characteristic = %s", charUuid)
                Timber.v("readCharacteristic(): characteristic value = %s | %s", data?.toAscii(), data?.toHex())

                if (charUuid == Gatt.CHARACTERISTIC_TELDATA1) {
                    if (data != null) {

                        val response = Requests.resolveResponse(data.toAscii())

                        dispatchResponseReceived(gatt.device.address, response)

                        dispatchDataReceived(gatt.device.address, data.toAscii())
                    }
                }
            }
        }

        // Below Android M, connectGatt has no transport argument; from M on, LE transport is
        // forced. autoConnect is false in both branches, so this is a direct, one-time connection
        // attempt.
        val gatt = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            bluetoothDevice.connectGatt(App.instance, false, callback)
        } else {
            bluetoothDevice.connectGatt(App.instance, false, callback, BluetoothDevice.TRANSPORT_LE)
        }

        // Stored before the connection completes. From now on getConnectionState() queries the
        // manager for this address, and drive() passes this gatt straight to execute().
        gattServers[bluetoothDevice.address] = gatt
    }

    /**
     * Launched on GlobalScope, so the synchronized caller returns at once. The identity check
     * skips an operation that a timeout or cancellation replaced before the coroutine ran.
     */
    internal fun execute(gatt: BluetoothGatt, operation: GattOperation) {
        GlobalScope.launch {
            if (operation == currentOperation) {
                Timber.i("execute(): operation = $operation")
                operation.execute(gatt)

                val newConnectionState = getConnectionState(operation.device)

                Timber.i("execute(): newConnectionState = $newConnectionState")

                dispatchConnectionStateChange(operation.device.address, newConnectionState)
            }
        }
    }

    /**
     * Public and unguarded by the queue: setting a value here blocks drive() until a matching
     * completion, the timeout or a cancellation clears it.
     */
    @Synchronized
    fun setCurrentOperation(operation: GattOperation?) {
        currentOperation = operation
    }

    /**
     * Clears and returns the current operation only if it is for [address] and of the kind that
     * completed, so a late or another device's completion leaves a newer operation running.
     */
    @Synchronized
    private fun completeCurrentOperation(address: String, isKind: (GattOperation) -> Boolean): GattOperation? {
        val operation = currentOperation?.takeIf { it.device.address == address && isKind(it) } ?: return null
        currentOperation = null
        return operation
    }

    /**
     * Returns the stored gatt even while its connection is still being established.
     */
    fun getGatt(device: BluetoothDevice): BluetoothGatt? {
        return gattServers[device.address]
    }


    /*
    * Listeners
    */
    private val deviceGattListeners = ConcurrentHashMap<String, MutableSet<DeviceGattListener>>()

    /**
     * Dispatch happens on whichever thread raised the event, such as a Bluetooth callback or a
     * coroutine thread, so implementations must not assume the main thread.
     */
    interface DeviceGattListener {

        fun onConnectionStateChanged(deviceAddress: String, state: ConnectionState)

        fun onResponseReceived(deviceAddress: String, response: Response<*>)

        fun onDataReceived(deviceAddress: String, value: String)

        fun onDataSent(deviceAddress: String, value: ByteArray)

        fun onReady(deviceAddress: String)
    }

    /**
     * Keyed by address, and a set ignores a duplicate registration of the same listener.
     */
    fun addDeviceGattListener(device: String, listener: DeviceGattListener) {
        Timber.d("addDeviceGattListener() called with: device = [$device], listener = [$listener]")

        // Copy-on-write, so a GATT callback can dispatch while another thread adds or removes.
        deviceGattListeners.getOrPut(device) { CopyOnWriteArraySet() }.add(listener)
    }

    /**
     * Removes the listener from every address's set; the emptied sets stay in the map.
     */
    fun removeDeviceGattListener(listener: DeviceGattListener) {
        Timber.d("removeDeviceGattListener() called with: listener = [$listener]")

        deviceGattListeners.forEach {
            it.value.remove(listener)
        }
    }

    /**
     * Does nothing when no listener is registered for the address.
     */
    internal fun dispatchConnectionStateChange(deviceAddress: String, connectionState: ConnectionState) = deviceGattListeners[deviceAddress]?.forEach {
        it.onConnectionStateChanged(deviceAddress, connectionState)
    }

    internal fun dispatchDataReceived(deviceAddress: String, data: String) = deviceGattListeners[deviceAddress]?.forEach {
        it.onDataReceived(deviceAddress, data)
    }

    internal fun dispatchDataSent(deviceAddress: String, data: ByteArray) = deviceGattListeners[deviceAddress]?.forEach {
        it.onDataSent(deviceAddress, data)
    }

    internal fun dispatchResponseReceived(deviceAddress: String, response: Response<out Any>) = deviceGattListeners[deviceAddress]?.forEach {
        it.onResponseReceived(deviceAddress, response)
    }

    internal fun dispatchReady(deviceAddress: String) = deviceGattListeners[deviceAddress]?.forEach {
        it.onReady(deviceAddress)
    }

    /**
     * Closes and forgets the gatt but leaves the queue untouched. A current operation for this
     * address stays until its timeout or cancelOperationsForDevice() clears it.
     */
    fun disconnect(address: String) {
        Timber.d("disconnect() called with: address = [$address]")

        val gatt = gattServers[address]

        gatt?.let {
            Timber.i("disconnect(): Disconnecting gatt server = $gatt")
            it.disconnect()
            it.close()

            Timber.i("disconnect(): Removing $address from gattServers")
            gattServers.remove(address)
        }
    }

    enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        UNKNOWN;

        val isConnected: Boolean get() {
            return this == CONNECTED
        }

        val isConnecting: Boolean get() {
            return this == CONNECTING
        }

        /**
         * Readable labels, used when states are logged or shown.
         */
        override fun toString(): String {
            return when(this) {
                CONNECTING -> "Connecting"
                CONNECTED -> "Connected"
                DISCONNECTING -> "Disconnecting"
                DISCONNECTED -> "Disconnected"
                UNKNOWN -> "Unknown"
            }
        }

        companion object {

            /**
             * Codes other than the four BluetoothProfile states map to UNKNOWN.
             */
            fun fromStateCode(state: Int) = when (state) {
                BluetoothProfile.STATE_DISCONNECTED -> DISCONNECTED
                BluetoothProfile.STATE_CONNECTING -> CONNECTING
                BluetoothProfile.STATE_CONNECTED -> CONNECTED
                BluetoothProfile.STATE_DISCONNECTING -> DISCONNECTING
                else -> UNKNOWN
            }
        }

    }

}
