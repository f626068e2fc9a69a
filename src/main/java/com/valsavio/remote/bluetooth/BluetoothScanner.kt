/*
 * Finds nearby Bluetooth devices that advertise the Gatt.SERVICE_DATA_SERVICE UUID, either through
 * the API 21+ BluetoothLeScanner or through the older BluetoothAdapter LE scan, and also listens
 * to classic discovery broadcasts. Every source ends in onBluetoothDeviceDiscovered, which keeps
 * only devices whose advertised service list holds that UUID, adds them to DeviceRegistry and
 * notifies every registered ScanCallbacks. startScanning posts a delayed stop, so a scan ends by
 * itself after scanPeriod. Discovery start and finish, from either a scan or a broadcast, are
 * dispatched to the same callbacks. The receiver is registered on construction, and tearDown
 * undoes it.
 */
package com.valsavio.remote.bluetooth

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import androidx.annotation.RequiresApi
import com.valsavio.remote.bluetooth.compat.ScanRecordCompat
import timber.log.Timber

class BluetoothScanner(val application: Application) {
    companion object {
        /**
         * Delay in milliseconds before the posted stopScanningRunnable ends a scan started without
         * an argument.
         */
        const val DEFAULT_SCAN_PERIOD: Long = 10_000 // 10s
    }

    private val manager: BluetoothManager by lazy { application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }
    private val adapter: BluetoothAdapter by lazy { manager.adapter }
    /**
     * Handler() binds to the Looper of the thread that first reads this lazy property, so scan
     * stops and pre-21 results run on that thread.
     */
    private val handler: Handler by lazy { Handler() }

    /**
     * Used below API 21. This callback only hands over raw advertisement bytes, so they are parsed
     * here to get the service UUIDs the filter below checks. It runs on a binder thread, so the
     * result is handed to the handler's thread, where the scan was started and the callbacks run.
     */
    private val leScanCallback = object : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            Timber.i("onLeScan(): device = %s", device)
            Timber.i("onLeScan(): scanRecord = %s", scanRecord)

            val record: ScanRecordCompat = ScanRecordCompat.parseFromBytes(scanRecord)
            handler.post { onBluetoothDeviceDiscovered(device, rssi, record.serviceUuids) }
        }
    }

    /**
     * API 21+ path: results already carry a parsed scan record, so service UUIDs are read
     * directly; a null result or device is dropped.
     */
    @RequiresApi(21)
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            Timber.i("onScanResult(): scanRecord = %s", result?.scanRecord)

            result?.device?.let { onBluetoothDeviceDiscovered(it, result.rssi, result.scanRecord?.serviceUuids) }
        }

        // Each batched result goes through the same filter as a single result.
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)

            Timber.d("onBatchScanResults() called with: results = [$results]")

            results?.forEach { onBluetoothDeviceDiscovered(it.device, it.rssi, it.scanRecord?.serviceUuids) }
        }
    }

    /**
     * Set only after a scan request and cleared by stopScanning; startScanning returns early while
     * it is true.
     */
    var isScanning: Boolean = false
        private set
    /**
     * One shared instance, so removeCallbacks in startScanning can cancel a stop that is still
     * pending.
     */
    private val stopScanningRunnable = Runnable { stopScanning() }
    /**
     * A set, so registering the same listener twice still notifies it once per event; iteration
     * order is not defined.
     */
    private val registeredCallbacks = HashSet<ScanCallbacks>()

    val state: Int
        get() = adapter.state

    val isEnabled: Boolean
        get() = adapter.isEnabled

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.v("onReceive() called with: action = [${intent.action}]")

            when (intent.action) {
                BluetoothDevice.ACTION_FOUND,
                BluetoothDevice.ACTION_NAME_CHANGED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    // Only the device is passed, so rssi and serviceUuids stay null; !! throws if
                    // the intent has no EXTRA_DEVICE.
                    onBluetoothDeviceDiscovered(device!!)
                }
                // Classic discovery broadcasts reach the same dispatches as an LE scan starting or
                // stopping.
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onDiscoveryStarted()
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> dispatchDiscoveryFinished()
            }
        }
    }

    // Runs after the receiver is created so that it is registered, not null
    init {
        setUp()
    }

    fun setUp() {
        registerReceivers()
    }

    fun tearDown() {
        // Callbacks are cleared first, so the finished dispatch inside stopScanning reaches no
        // listener during teardown.
        clearCallbacks()
        stopScanning()
        unregisterReceivers()
    }

    private fun registerReceivers() {
        // One receiver is registered under five single-action filters; unregisterReceiver removes
        // all of its filters in one call.
        application.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        application.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED))
        application.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        application.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        application.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
    }

    private fun unregisterReceivers() {
        try {
            application.unregisterReceiver(bluetoothReceiver)
        } catch (exception: Exception) {
            Timber.w(exception, "unregisterReceivers(): Unable to unregister receivers")
        }
    }

    // == Scan ==================================================================================== //

    @RequiresApi(21)
    private fun buildScanSettings(): ScanSettings {
        return ScanSettings.Builder().build()
    }

    @RequiresApi(21)
    private fun buildScanFilters(): List<ScanFilter> {
        // The platform then delivers only advertisements with this UUID;
        // onBluetoothDeviceDiscovered checks it again for every path.
        return listOf(ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(Gatt.SERVICE_DATA_SERVICE))
            .build())
    }

    fun startScanning(scanPeriod: Long = DEFAULT_SCAN_PERIOD) {
        // Both early returns skip the started dispatch, so listeners see no event.
        if (isScanning) {
            Timber.w("startScanning(): Already scanning")
            return
        } else if (!adapter.isEnabled) {
            Timber.w("startScanning(): BluetoothAdapter isn't enabled")
            return
        }

        Timber.d("startScanning() called with: scanPeriod = [$scanPeriod]")

        // Cancels any earlier pending stop so only one timer is queued, then schedules the stop
        // after scanPeriod.
        handler.removeCallbacks(stopScanningRunnable)
        handler.postDelayed(stopScanningRunnable, scanPeriod)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Timber.i("startScanning(): Using BluetoothLeScanner")
            adapter.bluetoothLeScanner?.startScan(
                    buildScanFilters(),
                    buildScanSettings(),
                    scanCallback
            )
        } else {
            Timber.i("startScanning(): Using BluetoothAdapter.startLeScan()")
            // The pre-21 call takes the UUID array as its platform-side filter, like the
            // ScanFilter above.
            adapter.startLeScan(
                    arrayOf(Gatt.SERVICE_DATA_SERVICE),
                    leScanCallback
            )
        }

        // Marked and dispatched after the start request, so listeners hear of the scan once it has
        // been asked for.
        isScanning = true
        onDiscoveryStarted()
    }

    /**
     * Reached from the timed runnable, from tearDown or directly, and it always dispatches
     * finished.
     */
    fun stopScanning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter.bluetoothLeScanner?.stopScan(scanCallback)
        } else {
            @Suppress("DEPRECATION")
            adapter.stopLeScan(leScanCallback)
        }

        isScanning = false
        Timber.i("stopScanning(): Discovered %s devices", DeviceRegistry.size)
        dispatchDiscoveryFinished()
    }

    // == Callbacks =============================================================================== //

    fun registerCallbacks(scanCallbacks: ScanCallbacks) {
        registeredCallbacks.add(scanCallbacks)
    }

    fun unregisterCallbacks(scanCallbacks: ScanCallbacks) {
        registeredCallbacks.remove(scanCallbacks)
    }

    private fun clearCallbacks() {
        registeredCallbacks.clear()
    }

    // == Dispatches ============================================================================== //

    private fun onBluetoothDeviceDiscovered(bluetoothDevice: BluetoothDevice,
                                            rssi: Int? = null,
                                            serviceUuids: List<ParcelUuid>? = null,
                                            force: Boolean = false) {

        val name: String? = bluetoothDevice.name
        name?.let { Timber.i("onBluetoothDeviceDiscovered(): name = $name") }

        Timber.i("onBluetoothDeviceDiscovered(): address = ${bluetoothDevice.address}")
        Timber.i("onBluetoothDeviceDiscovered(): services = $serviceUuids")
        Timber.i("onBluetoothDeviceDiscovered(): uuids = ${bluetoothDevice.uuids}")

        // A list of [SERVICE_DATA_SERVICE, any other UUID] passes; a null list, as on the
        // broadcast path, or a list without it is skipped.
        if (serviceUuids != null && serviceUuids.contains(ParcelUuid(Gatt.SERVICE_DATA_SERVICE))) {
            // When the registry returns null, no listener is called for this device.
            val device: Device? = DeviceRegistry.add(bluetoothDevice, rssi)
            Timber.i("onBluetoothDeviceDiscovered(): device = $device")

            device?.let {
                device.touch()

                for (callbacks in registeredCallbacks) {
                    callbacks.onBluetoothDeviceFound(it)
                }
            }
        } else {
            Timber.v("onBluetoothDeviceDiscovered(): Doesn't contain the data service, skipping")
        }
    }

    private fun onDiscoveryStarted() {
        for (callbacks in registeredCallbacks) {
            callbacks.onBluetoothDiscoveryStarted()
        }
    }

    private fun dispatchDiscoveryFinished() {
        for (callbacks in registeredCallbacks) {
            callbacks.onBluetoothDiscoveryFinished()
        }
    }

    /**
     * Started comes from startScanning or ACTION_DISCOVERY_STARTED, found from each device that
     * passes the filter, and finished from stopScanning or ACTION_DISCOVERY_FINISHED.
     */
    interface ScanCallbacks {
        fun onBluetoothDiscoveryStarted()
        fun onBluetoothDeviceFound(device: Device)
        fun onBluetoothDiscoveryFinished()
    }
}
