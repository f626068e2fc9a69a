/*
 * Lists the standard programs for one Bluetooth device, which is chosen by the address sent in the
 * launching intent, and lets the user open or enable a program. The address goes into a
 * DeviceViewModel, and its device LiveData sets the toolbar, the adapter's connected flag and the
 * active program code. Adapter callbacks come back here: a click opens StandardProgramActivity and
 * an enable asks the view model to switch the active program. Launch it through show() so the
 * address extra is present, or the screen closes at once.
 */
package com.valsavio.remote.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceViewModel
import com.valsavio.remote.programs.Program
import com.valsavio.remote.programs.StandardPrograms
import com.valsavio.remote.programs.UserProgram
import com.valsavio.remote.ui.adapters.DeviceProgramsAdapter
import com.valsavio.remote.ui.views.AppToolbar
import timber.log.Timber

class DeviceStandardProgramsActivity : AbstractActivity(), DeviceProgramsAdapter.OnProgramClickListener,
    DeviceProgramsAdapter.ChangeListener {
    companion object {
        val EXTRA_DEVICE = "device"
        fun show(context: Context, device: Device) {
            Intent(context, DeviceStandardProgramsActivity::class.java).apply {
                putExtra(EXTRA_DEVICE, device.address)
                context.startActivity(this)
            }
        }
    }

    @BindView(R.id.device_standard_programs_root_layout) lateinit var rootLayout: CoordinatorLayout
    @BindView(R.id.app_toolbar) lateinit var toolbar: AppToolbar
    @BindView(R.id.device_standard_programs_list) lateinit var availableProgramsRecycler: RecyclerView

    private val standardPrograms = StandardPrograms.all
    /**
     * Lazy, so the adapter is built on first use in onCreate, with this activity already set as
     * its click and change listener.
     */
    private val programsAdapter by lazy {
        DeviceProgramsAdapter(standardPrograms).apply {
            onProgramClickListener = this@DeviceStandardProgramsActivity
            onChangeListener = this@DeviceStandardProgramsActivity
        }
    }
    private val deviceModel by lazy {
        ViewModelProviders.of(this).get(DeviceViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no address extra, no layout is set and the activity finishes with a toast, so the
        // bound views and the adapter are never touched.
        intent.getStringExtra(EXTRA_DEVICE)?.let {
            deviceModel.address.value = it
            setContentView(R.layout.activity_device_standard_programs)
            ButterKnife.bind(this)

            availableProgramsRecycler.layoutManager = LinearLayoutManager(this)
            availableProgramsRecycler.adapter = programsAdapter

            // A null device resets the connected flag to false but leaves the title and the active
            // program as they were.
            deviceModel.device.observe(this, Observer { d ->
                programsAdapter.deviceIsConnected = d?.isConnected ?: false
                d?.let { onDeviceUpdated(it) }
            })

            toolbar.setNavigationOnClickListener { onBackPressed() }
        } ?: finishWithToast("Unable to determine device")
    }

    override fun onResume() {
        super.onResume()
        // Applies the current device again on return, for example from StandardProgramActivity,
        // without waiting for a new emission.
        deviceModel.device.value?.let { onDeviceUpdated(it) }
    }

    private fun onDeviceUpdated(d: Device) {
        Timber.d("onDeviceUpdated() called with: device = [$d]")
        toolbar.title = d.name
        toolbar.subtitle = "Standard Programs"
        programsAdapter.activeProgramCode = d.activeProgram
        // Refreshes every row because a new active code can change the state of any row.
        programsAdapter.notifyDataSetChanged()
    }

    override fun onProgramClick(program: Program) {
        // UserProgram items are ignored, and other programs open only once a device value is
        // known.
        when (program) {
            is UserProgram -> return
            else -> deviceModel.device.value?.let { StandardProgramActivity.show(this, it, program.code) }
        }
    }

    override fun onProgramEnabled(program: Program) {
        deviceModel.setActiveProgram(program.code)
    }
}
