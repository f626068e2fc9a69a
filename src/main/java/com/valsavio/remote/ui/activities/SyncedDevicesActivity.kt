/*
 * Lists nearby Bluetooth devices from a shared scanner view model and lets the user open one.
 * Swipe-to-refresh and the retry button both go through the permission-checking wrapper, which
 * calls startScanning once coarse location is granted; startScanning then asks the view model to
 * scan if Bluetooth is on. Two LiveData observers drive the screen: the device set is copied and
 * reordered into the list the adapter reads, and the scan state toggles the refresh spinner and
 * the empty placeholder. Views must be bound before the observers are registered, since their
 * callbacks touch the bound views.
 */
package com.valsavio.remote.ui.activities

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.BluetoothScannerViewModel
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.ui.adapters.DevicesAdapter
import kotlin.comparisons.compareBy
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import timber.log.Timber

@RuntimePermissions
class SyncedDevicesActivity : AbstractActivity(), DevicesAdapter.DeviceClickListener {
    /**
     * Handed to the adapter at construction and afterwards only mutated in place, each change
     * followed by notifyDataSetChanged.
     */
    private val devices: MutableList<Device> = ArrayList()
    private val devicesAdapter: DevicesAdapter = DevicesAdapter(this, devices)
    /**
     * Lazy because the provider can only be queried once the activity is attached, and property
     * initializers run before that.
     */
    private val bluetoothScannerModel: BluetoothScannerViewModel by lazy {
        ViewModelProviders.of(this).get(BluetoothScannerViewModel::class.java)
    }

    @BindView(R.id.synced_devices_root)
    lateinit var rootLayout: CoordinatorLayout

    @BindView(R.id.synced_devices_refresh)
    lateinit var refreshLayout: SwipeRefreshLayout

    @BindView(R.id.synced_devices_recycler)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.synced_devices_empty_container)
    lateinit var emptyContainer: LinearLayout

    @BindView(R.id.synced_devices_empty_retry_button)
    lateinit var retryButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_synced_devices)
        ButterKnife.bind(this)

        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh_layout_progress_background)
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_progress)

        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = devicesAdapter

        // Inflated with a null parent, so layout params declared on the header's root are not
        // applied.
        val headerView = layoutInflater.inflate(R.layout.list_header_synced_devices, null)
        devicesAdapter.addHeaderView(headerView)
        devicesAdapter.deviceClickListener = this

        refreshLayout.setOnRefreshListener { startScanningWithPermissionCheck() }

        retryButton.setOnClickListener { startScanningWithPermissionCheck() }

        bluetoothScannerModel.devices.observe(this, Observer<Set<Device>> {
            Timber.i("observeBluetoothDevices(): devices = %s", it)
            onDevicesUpdated(it)
        })
        bluetoothScannerModel.serviceState.observe(this, Observer<BluetoothScannerViewModel.ServiceStatus> {
            Timber.i("observeBluetoothStatus(): serviceState = %s", it)
            // The spinner shows only while DISCOVERING, so every other state hides it.
            refreshLayout.isRefreshing = it == BluetoothScannerViewModel.ServiceStatus.DISCOVERING
            when (it) {
                BluetoothScannerViewModel.ServiceStatus.DISCOVERING -> emptyContainer.visibility = View.GONE
                BluetoothScannerViewModel.ServiceStatus.DISCOVERY_FINISHED -> {
                    // The placeholder appears only when a finished scan left the list empty; it is
                    // hidden again when the next discovery starts, not when devices arrive.
                    if (devices.isEmpty()) {
                        emptyContainer.visibility = View.VISIBLE
                    }
                }
                else -> {}
            }
        })
    }

    override fun onResume() {
        super.onResume()
        bluetoothScannerModel.triggerDevicesUpdate()
        // Redraws from the cached value, which may still be null before the first emission;
        // onDevicesUpdated then leaves the list empty.
        onDevicesUpdated(bluetoothScannerModel.devices.value)
    }

    /**
     * Rebuilds the backing list from scratch, and a null set just clears it. Example: bonded "a",
     * bonded with null name, unbonded "b" gives a, null, b, since nulls sort last within each
     * group.
     */
    private fun onDevicesUpdated(devices: Set<Device>?) {
        this.devices.clear()
        // Bonded (or bonding) devices come first, then unbonded ones, each group sorted by name
        devices?.let {
            val bondedDevices = it
                    .filter { d -> d.bondState != BluetoothDevice.BOND_NONE }
                    .sortedWith(compareBy(nullsLast(naturalOrder()), Device::name))
            val nonBondedDevices = it
                    .filter { d -> d.bondState == BluetoothDevice.BOND_NONE }
                    .sortedWith(compareBy(nullsLast(naturalOrder()), Device::name))
            this.devices.addAll(bondedDevices)
            this.devices.addAll(nonBondedDevices)
        }
        Timber.i("onDevicesUpdated(): Notifying adapter data set changed")
        devicesAdapter.notifyDataSetChanged()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Super runs first so the base activity still sees the result; the two-argument dispatcher
        // extension then handles the scanning request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        // Recycles the rows, so the devices, which outlive this screen, let go of them.
        recyclerView.adapter = null
        super.onDestroy()
    }

    override fun onDeviceClicked(device: Device) {
        DeviceActivity.show(this, device)
    }

    /**
     * Reached through startScanningWithPermissionCheck; a direct call skips the location
     * permission request.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun startScanning() {
        Timber.d("startScanning() called")
        if (checkIfBluetoothEnabled()) {
            bluetoothScannerModel.startScanning()
        } else {
            // The view model is not asked to scan here, so the spinner a pull turned on is
            // switched off directly.
            refreshLayout.isRefreshing = false
        }
    }
}
