/*
 * Shows a single Bluetooth device chosen by the address in the launching intent, and keeps its
 * status, battery, toolbar and program list in step with the device held by a DeviceViewModel.
 * onCreate hands the address to the view model, binds the views, wires up refresh, the light
 * toggle, title renaming and the menu, and then observes the device. Each change runs
 * onDeviceUpdated, which rebuilds the shared programs list from scratch and notifies the adapter.
 * Two flags make the first device refresh and the bond dialog happen at most once per activity
 * instance.
 */
package com.valsavio.remote.ui.activities

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.bluetooth.DeviceViewModel
import com.valsavio.remote.bluetooth.gatt.GattManager
import com.valsavio.remote.programs.Program
import com.valsavio.remote.programs.StandardProgramPlaceholder
import com.valsavio.remote.programs.StandardPrograms
import com.valsavio.remote.programs.UserProgram
import com.valsavio.remote.ui.adapters.DeviceProgramsAdapter
import com.valsavio.remote.ui.dialogs.BondDialog
import com.valsavio.remote.ui.dialogs.EditTextDialog
import com.valsavio.remote.ui.views.AppToolbar
import com.valsavio.remote.ui.views.CheckableImageButton
import com.valsavio.remote.utils.alert
import com.valsavio.remote.utils.setCompoundDrawableStart
import com.google.android.material.snackbar.Snackbar
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class DeviceActivity: AbstractActivity(), DeviceProgramsAdapter.OnProgramClickListener,
	DeviceProgramsAdapter.ChangeListener,
	Toolbar.OnMenuItemClickListener {

	@BindView(R.id.device_root_layout)
	lateinit var rootLayout: CoordinatorLayout

    @BindView(R.id.device_connection_status)
    lateinit var connectionStatusView: TextView

    @BindView(R.id.device_battery_percentage)
    lateinit var batteryView: TextView

    @BindView(R.id.device_remote_functions_button)
    lateinit var remoteFunctionsButton: LinearLayout

    @BindView(R.id.device_toggle_light_button)
    lateinit var toggleLightButton: CheckableImageButton

    @BindView(R.id.device_available_programs_list)
    lateinit var availableProgramsRecycler: RecyclerView

    @BindView(R.id.device_refresh_layout)
    lateinit var refreshLayout: SwipeRefreshLayout

	@BindView(R.id.app_toolbar)
	lateinit var toolbar: AppToolbar

	private val MAX_CONNECT_RETRIES = 3

    /**
     * Makes onDeviceUpdated call device.refresh() only on the first non-null update it sees.
     */
    private var hasAttemptedConnection = false
    /**
     * Keeps the bond dialog from reappearing on every later update while the device is still
     * unbonded.
     */
    private var hasShownBondDialog = false
    private var connectAttempts = 0
    /**
     * The app's own record of the light state. It changes only through setLightOn while connected
     * and is never read back from the device.
     */
    private var isLightOn = false

    /**
     * Scratch list that is cleared and refilled on every update, then copied into programs.
     */
    private val userPrograms = ArrayList<UserProgram>()

    /**
     * Handed to the adapter by reference, so the adapter sees changes here only after
     * notifyDataSetChanged.
     */
    private val programs = ArrayList<Program>()

    private val programsAdapter by lazy {
        DeviceProgramsAdapter(programs).apply {
            onProgramClickListener = this@DeviceActivity
            onChangeListener = this@DeviceActivity
        }
    }

    /**
     * The sticky headers cache their layout, so they are invalidated whenever the adapter reports
     * a change.
     */
    private val headersDecorator by lazy {
        StickyRecyclerHeadersDecoration(programsAdapter)
    }

    /**
     * Created once and reused; the title click handler checks isAdded so the dialog is never shown
     * twice at once.
     */
    private val editNameDialog by lazy {
        EditTextDialog.newInstance("Change name") { deviceModel.updateName(it) }
    }

    companion object {
        /**
         * Both show overloads put only the device address under this key, which onCreate reads
         * back.
         */
        private var EXTRA_DEVICE = "device_address"

	    fun show(context: Context, device: BluetoothDevice) =
            context.startActivity(Intent(context, DeviceActivity::class.java)
                .putExtra(EXTRA_DEVICE, device.address))

	    fun show(context: Context, device: Device) =
            context.startActivity(Intent(context, DeviceActivity::class.java)
                .putExtra(EXTRA_DEVICE, device.address))
    }

    /**
     * Obtained through ViewModelProviders, so the same view model instance outlives configuration
     * changes of this activity.
     */
    internal val deviceModel by lazy {
	    ViewModelProviders.of(this).get(DeviceViewModel::class.java)
    }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        connectAttempts = 0

        // With no address there is nothing to show, so the activity finishes before any layout is
        // set or views are bound.
        val address = intent.getStringExtra(EXTRA_DEVICE) ?: run {
            finishWithToast("Unable to determine device")
            return
        }

		setContentView(R.layout.activity_device)
		ButterKnife.bind(this)

        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh_layout_progress_background)
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_progress)

        availableProgramsRecycler.layoutManager = LinearLayoutManager(this)
        availableProgramsRecycler.adapter = programsAdapter
        availableProgramsRecycler.addItemDecoration(headersDecorator)

        // notifyDataSetChanged ends up here, which keeps the headers in step with each rebuilt
        // list.
        programsAdapter.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                headersDecorator.invalidateHeaders()
            }
        })

        remoteFunctionsButton.setOnClickListener {
            deviceModel.address.value?.let {
                DeviceRemoteFunctionsActivity.show(this, it)
            }
        }

        // The address is set before the device observer is registered below.
        deviceModel.address.value = address

        refreshLayout.setOnRefreshListener {
            deviceModel.refresh()
            // Hide the refresh indicator after a short delay
            GlobalScope.launch {
                delay(1000L)
                runOnUiThread {
                    refreshLayout.isRefreshing = false
                }
            }
        }

        // The observer is tied to this activity's lifecycle, so updates stop when it is destroyed.
        deviceModel.device.observe(this,  Observer<Device?> { onDeviceUpdated(it) })

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.inflateMenu(R.menu.activity_device)
        toolbar.setOnMenuItemClickListener(this)

        toggleLightButton.setOnClickListener {
            toggleLight()
        }

        // Renaming is offered only while the device is connected and the dialog is not already
        // added.
        toolbar.setOnTitleClickListener {
            Timber.i("onCreate(): Title clicked")
            deviceModel.device.value?.let { device ->
                if (device.isConnected && !editNameDialog.isAdded) {
                    editNameDialog.currentName = device.name
                    editNameDialog.show(this@DeviceActivity.supportFragmentManager, "editNameDialog")
                }
            }
        }
	}

    override fun onResume() {
        super.onResume()
       // Redraws from the current value in case the device changed while the activity was not
       // resumed.
       onDeviceUpdated(deviceModel.device.value)
    }

    private fun onDeviceUpdated(device: Device?) {
        Timber.i("onDeviceUpdated(): device = %s", device)

        // Both lists are emptied first, so running the rebuild again never duplicates entries.
        userPrograms.clear()
        programs.clear()

        // With no device, the colour falls back to the disconnected colour and the state falls
        // back to DISCONNECTED.
        val bondColour = this@DeviceActivity.resources.getColor(device?.connectionStateColour ?: R.color.bluetooth_disconnected)
        val connectionState = device?.connectionState ?: GattManager.ConnectionState.DISCONNECTED

        connectionStatusView.text = connectionState.toString()
        connectionStatusView.setTextColor(bondColour)

        programsAdapter.deviceIsConnected = device?.isConnected ?: false

        when (device) {

            null -> {
                programsAdapter.notifyDataSetChanged()
            }

            else -> {
                Timber.i("onDeviceUpdated(): visible = ${device.isVisible}")

                // When the device is not connected, the raw state text set above is replaced with
                // a range-specific message.
                if (!device.isConnected) {
                    if (!device.isVisible) {
                        connectionStatusView.setText(R.string.device_not_in_range)
                    } else {
                        connectionStatusView.setText(R.string.device_not_connected)
                    }
                }

                // The bond dialog is offered only for a device that is in range but not bonded.
                if (device.isVisible && !device.isBonded) {
                    if (!hasShownBondDialog) {
                        hasShownBondDialog = true
                        BondDialog.show(supportFragmentManager, device)
                    }
                }

                toolbar.title = device.name
                toolbar.subtitle = device.product?.toString()

                // A null percentage clears the text instead of showing "null%".
                if (device.batteryPercentage != null) {
                    batteryView.text = "${device.batteryPercentage}%"
                } else {
                    batteryView.text = null
                }

                batteryView.setCompoundDrawableStart(device.batteryIcon, device.batteryIconColour)

                if (!hasAttemptedConnection) {
                    device.refresh()
                    hasAttemptedConnection = true
                }

                userPrograms.addAll(device.userPrograms.values)

                // User programs are ordered by code before they go into the list.
                if (userPrograms.size > 1) {
                    userPrograms.sortBy { it.code }
                }

                programs.addAll(userPrograms)

                val activeProgramCode = device.activeProgram

                // If the active code matches a standard program, that program goes in at the top.
                StandardPrograms.find(activeProgramCode)?.let {
                    programs.add(0, it)
                }

                // Move the active program to the start of the list
                programs.find { activeProgramCode != null && it.code == activeProgramCode }?.let { activeProgram ->
                    programs.remove(activeProgram)
                    // find returns the first match. For example, [U1, U2, U3] with U3 active
                    // becomes [U3, U1, U2]. If a standard program was inserted at index 0, it is
                    // matched first and re-added at index 0, so the order does not change. A null
                    // active code matches nothing.
                    programs.add(0, activeProgram)
                }

                // The placeholder is always the last row; clicking it opens the standard program
                // browser.
                programs.add(StandardProgramPlaceholder())

                programsAdapter.activeProgramCode = activeProgramCode

                programsAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun toggleLight() {
        setLightOn(!isLightOn)
    }

    /**
     * When not connected this only shows a snackbar, leaving isLightOn and the button unchanged.
     */
    private fun setLightOn(turnOn: Boolean) {
        if (!deviceModel.isConnected()) {
            val snackbar = Snackbar.make(rootLayout, R.string.snackbar_device_not_connected, Snackbar.LENGTH_SHORT)
            snackbar.show()
            return
        }

        isLightOn = turnOn

        if (isLightOn) {
            toggleLightButton.checked = true
            deviceModel.turnLightOn()
        } else {
            toggleLightButton.checked = false
            deviceModel.turnLightOff()
        }
    }

    /**
     * Does nothing when there is no device. UserProgram and StandardProgramPlaceholder are checked
     * first; anything else is treated as a standard program and opened by its code.
     */
    override fun onProgramClick(program: Program) {
	    deviceModel.device.value?.let {
		    if (program is UserProgram) {
			    UserProgramActivity.show(this, it, program.code)
		    } else if (program is StandardProgramPlaceholder) {
                DeviceStandardProgramsActivity.show(this, it)
	        } else {
			    StandardProgramActivity.show(this, it, program.code)
		    }
	    }
    }

	/**
	 * Enabling a program sends its code to the view model as the new active program.
	 */
	override fun onProgramEnabled(program: Program) {
        deviceModel.setActiveProgram(program.code)
	}

    /**
     * Forgetting is refused while connected. Otherwise a confirmation dialog calls forgetDevice
     * only on the positive button.
     */
    private fun confirmForgetDevice() {
        deviceModel.device.value?.let { device ->
            if (device.isConnected) {
                val snackbar = Snackbar.make(rootLayout, "You can't forget a device whilst it is connected", Snackbar.LENGTH_SHORT)
                snackbar.show()
                return
            }

             alert {
                title = "Forget ${device.name ?: "Light"}?"
                message = "Are you sure you want to forget this light?\n\nThis will clear any data stored within the app but won't un-pair the light."
                positiveButton("Forget") { forgetDevice(device) }
                negativeButton("Cancel") {}
            }.show()
        }

    }

    /**
     * Stops the device, drops its persisted entry, then closes this screen, since there is nothing
     * left to show.
     */
    internal fun forgetDevice(device: Device) {
        device.requestStop()

        DeviceRegistry.removePersistedDevice(device)

        finish()
    }

    /**
     * Only the forget action is consumed. Every other item returns false and is left to the
     * default handling.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_device_forget -> {
                confirmForgetDevice()
                true
            }

            else -> false
        }
    }

    private fun deviceNotFound(address: String) {
	    val toast = Toast.makeText(this, "Device not found: $address", Toast.LENGTH_SHORT)
	    toast.show()

	    finish()
    }

	override fun onDestroy() {
		super.onDestroy()
	}
}
