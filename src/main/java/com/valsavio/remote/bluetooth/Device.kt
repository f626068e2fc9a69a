/*
 * Wraps a platform BluetoothDevice and keeps a cached mirror of the remote unit's state, exchanged
 * over GATT through GattManager. connect() registers this instance as the listener for its
 * address. GattManager then reports connection changes, readiness and parsed responses back to it.
 * onReady queues a burst of state requests and starts a repeating battery poll on a Handler. Each
 * response updates cached fields, is persisted through DeviceRegistry, releases one-shot waiters
 * keyed by response class, and notifies DeviceListeners. requestStop tears down polling, queued
 * operations, the connection and the listener registration, and marks the instance closed.
 */
package com.valsavio.remote.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.gatt.GattManager
import com.valsavio.remote.bluetooth.gatt.operations.CharacteristicWriteOperation
import com.valsavio.remote.bluetooth.gatt.operations.SetNotificationOperation
import com.valsavio.remote.bluetooth.requests.GetActiveProgram
import com.valsavio.remote.bluetooth.requests.GetBatteryPercentage
import com.valsavio.remote.bluetooth.requests.GetName
import com.valsavio.remote.bluetooth.requests.GetProductRequest
import com.valsavio.remote.bluetooth.requests.GetRemoteFunctionOption
import com.valsavio.remote.bluetooth.requests.GetUserProgramFlashMode
import com.valsavio.remote.bluetooth.requests.GetUserProgramModeRunTime
import com.valsavio.remote.bluetooth.requests.Request
import com.valsavio.remote.bluetooth.requests.SetRemoteFunctionOption
import com.valsavio.remote.bluetooth.requests.SetUserProgramFlashMode
import com.valsavio.remote.bluetooth.requests.SetUserProgramModeRunTime
import com.valsavio.remote.bluetooth.responses.ActiveProgramResponse
import com.valsavio.remote.bluetooth.responses.GetBatteryPercentageResponse
import com.valsavio.remote.bluetooth.responses.GetNameResponse
import com.valsavio.remote.bluetooth.responses.GetProductResponse
import com.valsavio.remote.bluetooth.responses.NullResponse
import com.valsavio.remote.bluetooth.responses.RemoteFunctionOptionResponse
import com.valsavio.remote.bluetooth.responses.Response
import com.valsavio.remote.bluetooth.responses.SetNameResponse
import com.valsavio.remote.bluetooth.responses.StringResponse
import com.valsavio.remote.bluetooth.responses.UserProgramFlashModeResponse
import com.valsavio.remote.bluetooth.responses.UserProgramModeRunTimeResponse
import com.valsavio.remote.db.PersistedDevice
import com.valsavio.remote.programs.UserProgram
import com.valsavio.remote.programs.UserProgramMode
import com.valsavio.remote.utils.Battery
import timber.log.Timber
import java.util.Date
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Receives GattManager callbacks for this device's address. Because equals and hashCode are
 * overridden below, the data-class equality over device and rssi is not used; two instances with
 * the same address compare equal.
 */
data class Device(val device: BluetoothDevice, var rssi: Int? = null) : GattManager.DeviceGattListener {

    /**
     * id is the lowercase key used to build asset file names; toString gives the display name
     * instead.
     */
    enum class Product(val id: String) {
        DIABLO_SYNC_2018("diablo"),
        MAXXD_REFLEX_SYNC_2018("maxxd"),
        SIXP_REFLEX_SYNC_2018("sixp"),
        UNKNOWN("unknown");

        override fun toString(): kotlin.String {
            return when (this) {
                DIABLO_SYNC_2018 -> "Diablo"
                MAXXD_REFLEX_SYNC_2018 -> "MaXx-D"
                SIXP_REFLEX_SYNC_2018 -> "Six Pack"
                UNKNOWN -> "Unknown"
            }
        }

        /**
         * Only the MaXx-D and Six Pack variants report reflex support.
         */
        val supportsReflex: Boolean
            get() {
                return when (this) {
                    MAXXD_REFLEX_SYNC_2018 -> true
                    SIXP_REFLEX_SYNC_2018 -> true
                    else -> false
                }
            }

        /**
         * For example, MAXXD_REFLEX_SYNC_2018 with reflex true gives "maxxd_reflex.json".
         * DIABLO_SYNC_2018 with reflex true still gives "diablo.json", because it lacks reflex
         * support.
         */
        fun fileName(reflex: Boolean): String {
            return if (reflex && this.supportsReflex) {
                "${this.id}_reflex.json"
            } else {
                "${this.id}.json"
            }
        }

        companion object {
            /**
             * The codes do not follow declaration order: 2 is Six Pack and 3 is MaXx-D. Any other
             * code, including 0 or negatives, yields UNKNOWN.
             */
            fun forResponseCode(code: Int): Product {
                return when (code) {
                    1 -> DIABLO_SYNC_2018
                    2 -> SIXP_REFLEX_SYNC_2018
                    3 -> MAXXD_REFLEX_SYNC_2018
                    else -> UNKNOWN
                }
            }
        }
    }

    /**
     * Throws if the platform reports no address; equals, hashCode and toString all depend on this
     * getter.
     */
    val address: String get() {
        return device.address ?: throw NullPointerException()
    }

    fun getType(): Int {
        return device.type
    }

    val bondState: Int get() {
        return device.bondState
    }

    val isBonded: Boolean get() {
        return device.bondState == BluetoothDevice.BOND_BONDED
    }

    /**
     * While disconnected the getter returns null, hiding the stored value. The field itself is
     * kept and becomes visible again after reconnecting, until a new battery response overwrites
     * it.
     */
    var batteryPercentage: Int? = null
        private set
        get() {
        if (isConnected) {
            return field
        }

        return null
    }

    var fromPersistance: Boolean = false

    val bondStateText: String get() {
        return when (device.bondState) {
            BluetoothDevice.BOND_BONDING -> "Bonding"
            BluetoothDevice.BOND_BONDED -> "Bonded"
            BluetoothDevice.BOND_NONE -> "Not bonded"
            else -> ""
        }
    }

    /**
     * Set from name responses or from persisted data; when non-null it takes precedence over the
     * platform alias.
     */
    var _name: String? = null

    val name: String? get() {
        return _name ?: getAliasName()
    }

    fun getUuids(): List<UUID> {
        val uuids = device.uuids?.map {
            it.uuid
        }

        return uuids ?: listOf()
    }

    /**
     * Copies only rssi and fromPersistance from the other instance. Connection state, name,
     * product and program data stay as they are.
     */
    fun updateFrom(device: Device) {
        Timber.d("${identityCode()}.updateFrom() called with: device = [$device]")

        rssi = device.rssi
        fromPersistance = device.fromPersistance

        dispatchUpdated()
    }

    fun connect() {
        Timber.d("${identityCode()}.connect() called")

        // Both guards read connectionState, which only onConnectionStateChanged updates. The
        // listener is registered by address before connecting so that the first state callbacks
        // reach this instance.
        if (isConnecting) {
            Timber.w("${identityCode()}.connect(): Already connecting")
            return
        }

        if (isConnected) {
            Timber.w("${identityCode()}.connect(): Already connected")
            return
        }

        GattManager.addDeviceGattListener(device.address, this)

        GattManager.connectToDevice(device)
    }

    val isConnected: Boolean
        get() {
            return connectionState.isConnected
        }

    val isConnecting: Boolean
        get() {
            return connectionState.isConnecting
        }

    val connectionStateColour: Int
        get() {
            return if (isConnected) R.color.bluetooth_connected else R.color.bluetooth_disconnected
        }

    val batteryIcon: Int
        get() {
            return Battery.getIconResForPercentage(if(isConnected) batteryPercentage else null)
        }

    val batteryIconColour: Int
        get() {
            return Battery.getColourResForPercentage(batteryPercentage)
        }

    /**
     * Looks up getAliasName by reflection. If the method is absent, getMethod raises an exception,
     * which is logged and falls through to the platform name. A null alias also falls back to the
     * platform name.
     */
    private fun getAliasName(): String? {
        try {
            val getAliasMethod = device.javaClass.getMethod("getAliasName")

            return if (getAliasMethod != null) {
                (getAliasMethod.invoke(device) as String?) ?: device.name
            } else {
                device.name
            }
        } catch (ex: ReflectiveOperationException) {
            Timber.e(ex, "getAliasName(): Unable to invoke getAliasName() on %s", device)
        }

        return device.name
    }

    fun getUserProgram(code: Char): UserProgram? {
        return userPrograms.get(code)
    }

    /**
     * Any state for which isConnected is false stops the battery poll and drops queued GATT
     * operations, so writes are not left pending against a lost link.
     */
    override fun onConnectionStateChanged(deviceAddress: String, state: GattManager.ConnectionState) {
        Timber.d("${identityCode()}.onConnectionStateChanged() called with: deviceAddress = [$deviceAddress], state = [$state]")

        this.connectionState = state;

        if (!this.isConnected) {
            Timber.d("${identityCode()}.onConnectionStateChanged(): Disconnecting, cancelling operations")
            handler.removeCallbacks(pollBatteryPercentageTask)

            GattManager.cancelOperationsForDevice(deviceAddress)
        }

        dispatchUpdated()
    }

    override fun onDataReceived(deviceAddress: String, value: String) {

    }

    override fun onDataSent(deviceAddress: String, value: ByteArray) {
    }

    /**
     * Order matters here: touch first (refreshing lastSeen), then field updates, persistence,
     * waiter callbacks and a final dispatch. touch also dispatches, so listeners see two updates
     * per response.
     */
    override fun onResponseReceived(deviceAddress: String, response: Response<*>) {
        Timber.i("${identityCode()}.onResponseReceived(): response = %s", response)
        touch(); // Communication from a device means it's still active.

        // Blindly populate existing properties
        if (response !is NullResponse) {
            // The type checks are independent rather than else-if, so a response that matches
            // several types updates each matching field.
            if (response is GetProductResponse) {
                product = response.value
            }

            if (response is GetBatteryPercentageResponse) {
                batteryPercentage = response.value
            }

            if (response is StringResponse) {
                // Only name get/set responses change _name; other StringResponse types are ignored
                // here.
                if (response is GetNameResponse || response is SetNameResponse) {
                    _name = response.value
                }
            }

            if (response is ActiveProgramResponse) {
                activeProgram = response.value
            }

            if (response is RemoteFunctionOptionResponse) {
                remoteFunctionOption = response.value
            }

            if (response is UserProgramModeRunTimeResponse) {
                // Creates the UserProgram on the first response for its code and then updates it
                // in place. Mode/run-time and flash-mode responses for the same code therefore
                // merge into one object.
                val userProgram = userPrograms.get(response.code) ?: UserProgram(response.code)
                userProgram.updateMode(response.mode, response.minutes, response.reflexEnabled)
                userPrograms.put(userProgram.code, userProgram)
            }

            if (response is UserProgramFlashModeResponse) {
                val userProgram = userPrograms.get(response.code) ?: UserProgram(response.code)
                userProgram.flashMode = response.flashMode
                userPrograms.put(userProgram.code, userProgram)
            }
        }

        // Persist the device state after every response.
        DeviceRegistry.persistDevice(this)

        // Check whether anybody has been listening for this response, and call them back so they're
        // not waiting.
        if (waitingForResponses.containsKey(response::class)) {
            // Waiters match only the exact runtime class of the response, so a callback registered
            // for a supertype is not invoked.
            val callbacks = waitingForResponses.get(response::class)

            // Iterates over a copy so that removing from the live list does not disturb the loop.
            // Each callback is removed after it runs, which makes it one-shot. The emptied list
            // stays in the map.
            callbacks?.toList()?.forEach {
                it.onResponseReceived(response)
                callbacks.remove(it)
            }
        }

        dispatchUpdated()
    }

    fun updateRemoteFunction(option: Int) {
        sendRequest(SetRemoteFunctionOption(option))
    }

    fun updateUserProgramMode(program: Char, mode: UserProgramMode) {
        sendRequest(SetUserProgramModeRunTime.from(program, mode))
    }

    fun updateUserProgramFlashMode(program: Char, flashMode: Int) {
        sendRequest(SetUserProgramFlashMode(program, flashMode))
    }

    /**
     * Registers a callback on the specified Response.
     *
     * If the specified response is received the callback will be invoked. It is guaranteed to only
     * be invoked once.
     *
     * @param response The response to wait for
     * @param callback The callback to be called if that response occurs.
     */
    fun <R : Response<*>> waitForResponse(response: KClass<R>, callback: WaitForResponseCallback) {
        // The list is created lazily. Registering the same callback twice adds it twice, so it
        // runs twice for one response.
        if (!waitingForResponses.containsKey(response)) {
            waitingForResponses.put(response, ArrayList<WaitForResponseCallback>())
        }

        val callbacks = waitingForResponses.get(response)

        callbacks?.add(callback)
    }

    interface WaitForResponseCallback {
        fun onResponseReceived(response: Response<*>)
    }

    /**
     * Called once GattManager reports the link ready. It requests the full state and starts the
     * battery poll cycle.
     */
    override fun onReady(deviceAddress: String) {
        requestState()
        queuePollBatteryPercentage()
        dispatchUpdated()
    }

    fun refresh() {
        Timber.d("${identityCode()}.refresh() called")

        // When disconnected, state is not requested directly; it follows from onReady after the
        // connection completes.
        if (!isConnected) {
            connect()
        } else {
            requestState()
        }
    }

    private fun requestState() {
        Timber.d("${identityCode()}.requestState(): Cancelling current operations before requesting state")
        // Drops pending operations first so the new burst is not queued behind stale ones.
        GattManager.cancelOperationsForDevice(this.device.address)

        Timber.d("${identityCode()}.requestState(): Requesting state")
        // Notifications on the read characteristic are queued ahead of the writes, so replies to
        // the requests below can arrive via onResponseReceived.
        GattManager.queueOperation(SetNotificationOperation(device, Gatt.SERVICE_DATA_SERVICE, Gatt.CHARACTERISTIC_READ, Gatt.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR))

        sendRequest(GetName())
        sendRequest(GetProductRequest())
        sendRequest(GetBatteryPercentage())

        sendRequest(GetActiveProgram())
        sendRequest(GetRemoteFunctionOption())

        // Programs '1' and '2' each get three mode/run-time requests (indexes 1 to 3) and one
        // flash-mode request. Together with the five general requests above, that makes thirteen
        // writes after the notification setup.
        sendRequest(GetUserProgramModeRunTime('1', 1))
        sendRequest(GetUserProgramModeRunTime('1', 2))
        sendRequest(GetUserProgramModeRunTime('1', 3))
        sendRequest(GetUserProgramFlashMode('1'))

        sendRequest(GetUserProgramModeRunTime('2', 1))
        sendRequest(GetUserProgramModeRunTime('2', 2))
        sendRequest(GetUserProgramModeRunTime('2', 3))
        sendRequest(GetUserProgramFlashMode('2'))
    }

    // Kept as a single Runnable instance so that removeCallbacks() matches the posted task
    private val pollBatteryPercentageTask = Runnable {
        if (this.isClosed) {
            Timber.w("pollBatteryPercentageTask(): Device is closed")
        } else {
            Timber.i("pollBatteryPercentageTask()")
            sendRequest(GetBatteryPercentage())

            queuePollBatteryPercentage()
        }
    }

    /**
     * Records the current time as lastSeen; isVisible then stays true for LAST_SEEN_THRESHOLD
     * milliseconds.
     */
    fun touch() {
        Timber.d("${identityCode()}.touch() called")
        lastSeen = Date()

        Timber.i("${identityCode()}.touch(): visible = ${isVisible}")
        dispatchUpdated()
    }

    fun createBond(): Boolean {
        return device.createBond()
    }

    /**
     * Invokes the platform removeBond by reflection. Any failure is logged and swallowed, so
     * callers get no result.
     */
    fun removeBond() {
        try {
            val removeBond = device::class.java?.getMethod("removeBond")
            removeBond?.invoke(device)
        } catch (ex: Exception) {
            Timber.e(ex, "onCreate(): Unable to remove bond")
        }
    }

    fun requestStop() {
        Timber.d("${identityCode()}.requestStop() called")

        // removeCallbacksAndMessages(null) clears everything posted to this handler. isClosed is
        // set afterwards and never reset here, so this instance is not meant to be reconnected.
        handler.removeCallbacks(pollBatteryPercentageTask)
        handler.removeCallbacksAndMessages(null)

        GattManager.cancelOperationsForDevice(address)
        GattManager.disconnect(address)
        GattManager.removeDeviceGattListener(this)

        isClosed = true

        dispatchUpdated()
    }

    /**
     * Every request becomes one write to the write characteristic. Results arrive asynchronously
     * through onResponseReceived, not as a return value.
     */
    fun sendRequest(request: Request) {
        Timber.i("${identityCode()}.sendRequest(): request = %s", request)
        GattManager.queueOperation(CharacteristicWriteOperation(this.device, Gatt.SERVICE_DATA_SERVICE, Gatt.CHARACTERISTIC_WRITE, request.toByteArray()))
    }

    var isClosed: Boolean = false
        private set

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    var deviceListeners: HashSet<DeviceListener> = HashSet()


    interface DeviceListener {
        fun onUpdated(device: Device)
    }

    fun addDeviceListener(listener: DeviceListener) {
        deviceListeners.add(listener)
    }

    fun removeDeviceListener(listener: DeviceListener) {
        deviceListeners.remove(listener)
    }

    var connectionState: GattManager.ConnectionState = GattManager.ConnectionState.DISCONNECTED
        private set

    /**
     * Set from product responses or persisted data; it stays null until either supplies a value.
     */
    var product: Product? = null

    fun getHasReflex(): Boolean {
        return this.product?.supportsReflex ?: false;
    }

    /**
     * Maps a response class to the callbacks still waiting for it; entries are added by
     * waitForResponse and drained in onResponseReceived.
     */
    private var waitingForResponses: HashMap<KClass<out Response<*>>, ArrayList<WaitForResponseCallback>> = HashMap()

    /**
     * The poll delay reuses LAST_SEEN_THRESHOLD. Each poll's response calls touch, which keeps
     * isVisible true while the device keeps answering every 30 seconds.
     */
    private fun queuePollBatteryPercentage() {
        if (isConnected) {
            handler.postDelayed(pollBatteryPercentageTask, LAST_SEEN_THRESHOLD)
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. Posted poll tasks
     * run on that thread, and construction on a thread without a Looper throws.
     */
    val handler = Handler()

    var remoteFunctionOption: Int? = null

    /**
     * Keyed by program code; filled in as mode and flash responses arrive.
     */
    var userPrograms: HashMap<Char, UserProgram> = HashMap()

    var activeProgram: Char? = null

    /**
     * For example, lastSeen 20,000 ms ago gives true, 30,000 ms or more gives false, and a null
     * lastSeen gives false.
     */
    val isVisible: Boolean
        get() {
            return lastSeen?.let {
                System.currentTimeMillis() - it.time < LAST_SEEN_THRESHOLD
            } ?: false
        }

    var lastSeen: Date? = null

    private fun dispatchUpdated() {
        Timber.d("${identityCode()}.dispatchUpdated() called")
        deviceListeners.forEach {
            it.onUpdated(this)
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is Device) {
            other.address.equals(this.address)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.address.hashCode()
    }

    /**
     * @return An integer uniquely identifying this Device within the JVM, regardless of whether any of its stored properties have
     * changed.
     */
    fun identityCode(): Int {
        return System.identityHashCode(this)
    }

    override fun toString(): String {
        return "Device(address=${address}, name=${name}, identityCode=${identityCode()}, persisted=${fromPersistance})"
    }

    companion object {
        /**
         * 30,000 ms. It serves both as the visibility window and as the battery poll interval;
         * being a var, changing it affects both.
         */
        var LAST_SEEN_THRESHOLD = 30 * 1000L

        var REMOTE_FUNCTION_OPTION_MODE_1 = 1;
        var REMOTE_FUNCTION_OPTION_MODE_2 = 2;
        var REMOTE_FUNCTION_OPTION_MODE_3 = 3;
        var REMOTE_FUNCTION_OPTION_MODE_4 = 4;
        var REMOTE_FUNCTION_OPTION_MODE_5 = 5;

        /**
         * Returns null without an address. product must be an enum constant name such as
         * "UNKNOWN", not the lowercase id; valueOf throws IllegalArgumentException for any other
         * string. getRemoteDevice also throws for a malformed address.
         */
        fun createFromAttributes(attributes: Map<String, String>): Device? {
            val address = attributes["address"]

            return if(address != null) {
                val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                val persistedDevice = Device(device)

                persistedDevice.fromPersistance = true
                persistedDevice._name = attributes["name"]

                val product = attributes["product"]

                if(product != null) {
                    persistedDevice.product = Product.valueOf(product)
                }

                persistedDevice
            } else {
                null
            }
        }

        /**
         * Mirrors createFromAttributes using the persisted id as the address. A null product is
         * kept as null, and an unrecognised product name makes valueOf throw.
         */
        fun createFromPersistedDevice(persistedDevice: PersistedDevice): Device? {
            val address = persistedDevice.id

            return if(address != null) {
                val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                val device = Device(bluetoothDevice)

                device.fromPersistance = true
                device._name = persistedDevice.name
                val product = persistedDevice.product
                device.product = if(product != null) Product.valueOf(product) else null

                device
            } else {
                null
            }
        }
    }

}
