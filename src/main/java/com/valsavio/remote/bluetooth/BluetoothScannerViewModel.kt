/*
 * Exposes scanning and known devices to the UI as LiveData. The scanner is built lazily and
 * registers this model as its listener. Scanner events set serviceState and republish devices, and
 * DeviceRegistry changes republish devices too. onCleared tears down the scanner and removes the
 * registry listener.
 */
package com.valsavio.remote.bluetooth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import timber.log.Timber

class BluetoothScannerViewModel(application: Application) : AndroidViewModel(application), BluetoothScanner.ScanCallbacks, DeviceRegistry.ChangeListener {

    private val _devices: HashSet<Device> = HashSet()
    private val scanner: BluetoothScanner by lazy {
        BluetoothScanner(application).also {
            it.registerCallbacks(this)
        }
    }

    /**
     * Starts as INITIALISING, but init runs after this initialiser and sets PENDING, so observers
     * first see PENDING.
     */
    val serviceState: MutableLiveData<ServiceStatus> = MutableLiveData<ServiceStatus>().also {
        it.value = ServiceStatus.INITIALISING
    }

    /**
     * Created on first read, either by the UI or by triggerDevicesUpdate, and seeded with the
     * registry's current set.
     */
    val devices by lazy {
        Timber.i("lazy:byLazy(): Initialising `devices`")

        MutableLiveData<Set<Device>>().also {
            it.value = DeviceRegistry.all
        }
    }


    init {
        Timber.i("init(): Binding service")
        serviceState.value = ServiceStatus.PENDING

        DeviceRegistry.addChangeListener(this)
    }

    // == Devices ================================================================================ //

    fun triggerDevicesUpdate() {
        // Always publishes the whole DeviceRegistry.all snapshot, not _devices; LiveData.setValue
        // must run on the main thread.
        devices.value = DeviceRegistry.all
    }

    // == Scanning =============================================================================== //

    fun startScanning() {
        scanner.startScanning()
    }

    // == Callbacks ============================================================================== //

    override fun onBluetoothDiscoveryStarted() {
        serviceState.value = ServiceStatus.DISCOVERING
        triggerDevicesUpdate()
    }

    override fun onBluetoothDeviceFound(device: Device) {
        _devices.add(device)
        triggerDevicesUpdate()
    }

    override fun onBluetoothDiscoveryFinished() {
        serviceState.value = ServiceStatus.DISCOVERY_FINISHED
    }

    override fun onDevicesChanged(devices: Set<Device>) {
        triggerDevicesUpdate()
    }

    // == Lifecycle ============================================================================== //

    override fun onCleared() {
        super.onCleared()

        scanner.tearDown()
        DeviceRegistry.removeChangeListener(this)
    }

    enum class ServiceStatus {
        NOT_AVAILABLE,
        INITIALISING, PENDING, DISCOVERING, DISCOVERY_FINISHED,
        ;
    }
}
