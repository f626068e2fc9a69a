/*
 * Lets the user choose one of five remote function modes for a device, whose address arrives as an
 * intent extra, and sends the choice when asked. The view model's device LiveData checks the
 * matching radio button and picks which options are visible, except while a change is pending or
 * in flight. Checking an option that differs from the device's reported one stores it and shows an
 * indefinite snackbar. The snackbar's Update action registers an UpdateRemoteFunctionCallback and
 * then sends the option. Tabs tagged 1 and 2 switch between the three-option and two-option sets,
 * and touches on options are swallowed while disconnected.
 */
package com.valsavio.remote.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceViewModel
import com.valsavio.remote.bluetooth.responses.SetRemoteFunctionOptionResponse
import com.valsavio.remote.ui.views.AppToolbar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import timber.log.Timber

class DeviceRemoteFunctionsActivity :
    AbstractActivity(), RadioGroup.OnCheckedChangeListener {
    /**
     * Created lazily on first access, which onCreate makes before any listener can read it.
     */
    private val deviceModel: DeviceViewModel by lazy {
        ViewModelProviders.of(this).get(DeviceViewModel::class.java)
    }

    @BindView(R.id.app_toolbar) lateinit var toolbar: AppToolbar
    @BindView(R.id.device_remote_function_root) lateinit var rootLayout: CoordinatorLayout

    @BindView(R.id.device_remote_function_options_container) lateinit var optionsGroup: RadioGroup
    @BindView(R.id.device_remote_function_option_1) lateinit var option1Button: RadioButton
    @BindView(R.id.device_remote_function_option_2) lateinit var option2Button: RadioButton
    @BindView(R.id.device_remote_function_option_3) lateinit var option3Button: RadioButton
    @BindView(R.id.device_remote_function_option_4) lateinit var option4Button: RadioButton
    @BindView(R.id.device_remote_function_option_5) lateinit var option5Button: RadioButton

    @BindView(R.id.device_remote_functions_tabs) lateinit var tabLayout: TabLayout

    /**
     * True while the checked option differs from the device's reported one, which stops the device
     * observer from overwriting the user's choice.
     */
    private var isUpdatePending: Boolean = false
    private var updatePendingSnackbar: Snackbar? = null
    /**
     * Mode chosen but not yet sent; cleared only after a successful send.
     */
    private var updatedRemoteFunction: Int? = null
    /**
     * Public because UpdateRemoteFunctionCallback clears it when the response arrives; it is true
     * from sending until then.
     */
    var isUpdating: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val deviceAddress: String
        val deviceAddressExtra = intent.getStringExtra(EXTRA_DEVICE)
        // Without an address there is nothing to show, so the activity finishes before
        // setContentView and returns from onCreate.
        if (deviceAddressExtra != null) {
            deviceAddress = deviceAddressExtra
            Timber.i("onCreate(): device = %s", deviceAddress)
        } else {
            finishWithToast("Unable to determine device")
            return
        }

        deviceModel.address.value = deviceAddress

        setContentView(R.layout.activity_device_remote_functions)
        // Must follow setContentView, because the lateinit views are looked up in the inflated
        // layout and reading them earlier throws.
        ButterKnife.bind(this)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // This listener also fires for optionsGroup.check in the device observer; there the
        // selection equals the reported option, so onCheckedChanged ends with
        // setUpdatePending(false).
        optionsGroup.setOnCheckedChangeListener(this)

        option1Button.setOnTouchListener(onOptionTouchListener)
        option2Button.setOnTouchListener(onOptionTouchListener)
        option3Button.setOnTouchListener(onOptionTouchListener)
        option4Button.setOnTouchListener(onOptionTouchListener)
        option5Button.setOnTouchListener(onOptionTouchListener)

        deviceModel.device.observe(this, object : Observer<Device?> {
            override fun onChanged(device: Device?) {
                toolbar.subtitle = device?.name ?: "Device"

                val isConnected = device?.isConnected ?: false

                // Skipping the refresh while pending or updating keeps an unsent or in-flight
                // choice from being reset by device updates.
                if (device != null && !isUpdatePending && !isUpdating) {
                    val remoteFunctionOption = device.remoteFunctionOption
                    if (remoteFunctionOption != null) {
                        // An unknown option value returns from onChanged, leaving the selection
                        // and visible options as they were.
                        val resId = when (remoteFunctionOption) {
                            Device.REMOTE_FUNCTION_OPTION_MODE_1 -> R.id.device_remote_function_option_1
                            Device.REMOTE_FUNCTION_OPTION_MODE_2 -> R.id.device_remote_function_option_2
                            Device.REMOTE_FUNCTION_OPTION_MODE_3 -> R.id.device_remote_function_option_3
                            Device.REMOTE_FUNCTION_OPTION_MODE_4 -> R.id.device_remote_function_option_4
                            Device.REMOTE_FUNCTION_OPTION_MODE_5 -> R.id.device_remote_function_option_5
                            else -> return
                        }
                        optionsGroup.check(resId)

                        // Modes 1 and 2 belong to the two-light set and modes 3 to 5 to the
                        // one-light set; for example, mode 4 checks option 4 and shows options 3,
                        // 4 and 5.
                        if (remoteFunctionOption == Device.REMOTE_FUNCTION_OPTION_MODE_1 ||
                            remoteFunctionOption == Device.REMOTE_FUNCTION_OPTION_MODE_2) {
                            setNumberOfLights(2)
                        } else if (remoteFunctionOption == Device.REMOTE_FUNCTION_OPTION_MODE_3 ||
                            remoteFunctionOption == Device.REMOTE_FUNCTION_OPTION_MODE_4 ||
                            remoteFunctionOption == Device.REMOTE_FUNCTION_OPTION_MODE_5) {
                            setNumberOfLights(1)
                        }
                    }
                }
            }
        })

        // Tags carry the light count read by tabSelectedListener, so "One" gives 1 and shows
        // options 3 to 5, and "Two" gives 2 and shows options 1 and 2.
        tabLayout.addTab(tabLayout.newTab()
                .setTag(1)
                .setText("One"))
        tabLayout.addTab(tabLayout.newTab()
                .setTag(2)
                .setText("Two"))
        tabLayout.addOnTabSelectedListener(tabSelectedListener)

        // The one-light set is shown until the device reports a mode.
        setNumberOfLights(1)
    }

    /**
     * Always records the flag, but creates at most one snackbar while pending, so repeated checks
     * do not stack snackbars.
     */
    fun setUpdatePending(isUpdatePending: Boolean) {
        this.isUpdatePending = isUpdatePending
        if (isUpdatePending) {
            if (updatePendingSnackbar != null) {
                return
            }

            val snackbar = Snackbar.make(rootLayout, "Update pending", Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("Update", object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Timber.i("checkIfUpdatePending(): Update")
                    updateRemoteFunction()
                }
            })
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // Cleared before re-showing so the recursive call builds a fresh snackbar
                    // instead of returning early.
                    updatePendingSnackbar = null
                    // A swiped-away snackbar is shown again while the update is still pending.
                    if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_SWIPE) {
                        setUpdatePending(this@DeviceRemoteFunctionsActivity.isUpdatePending)
                    }
                }
            })
            snackbar.show()
            updatePendingSnackbar = snackbar
        } else {
            // A programmatic dismiss is not a swipe, so the dismiss callback does not show the
            // snackbar again.
            updatePendingSnackbar?.dismiss()
            updatePendingSnackbar = null
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Returns before touching any pending state, so nothing is stored while disconnected.
        if (!deviceModel.isConnected()) {
            Snackbar
                    .make(rootLayout, R.string.snackbar_device_not_connected_set_remote_functions, Snackbar.LENGTH_SHORT)
                    .show()

            return
        }

        val selectedOption = when (checkedId) {
            R.id.device_remote_function_option_1 -> Device.REMOTE_FUNCTION_OPTION_MODE_1
            R.id.device_remote_function_option_2 -> Device.REMOTE_FUNCTION_OPTION_MODE_2
            R.id.device_remote_function_option_3 -> Device.REMOTE_FUNCTION_OPTION_MODE_3
            R.id.device_remote_function_option_4 -> Device.REMOTE_FUNCTION_OPTION_MODE_4
            R.id.device_remote_function_option_5 -> Device.REMOTE_FUNCTION_OPTION_MODE_5
            else -> return
        }

        val device = deviceModel.device.value
        val officialOption = device?.remoteFunctionOption
        // If the device reports mode 3 and the user checks option 4, mode 4 is stored and the
        // update becomes pending; checking option 3 again turns pending off.
        if (officialOption == null || officialOption != selectedOption) {
            updatedRemoteFunction = selectedOption
        }

        setUpdatePending(officialOption == null || officialOption != selectedOption)
    }

    /**
     * Hides every option and then shows one set; any num other than 1 or 2 leaves all five hidden.
     */
    private fun setNumberOfLights(num: Int) {
        option1Button.visibility = View.GONE
        option2Button.visibility = View.GONE
        option3Button.visibility = View.GONE
        option4Button.visibility = View.GONE
        option5Button.visibility = View.GONE

        when (num) {
            2 -> {
                option1Button.visibility = View.VISIBLE
                option2Button.visibility = View.VISIBLE
            }
            1 -> {
                option3Button.visibility = View.VISIBLE
                option4Button.visibility = View.VISIBLE
                option5Button.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reselecting applies the tab's set again, so tapping the current tab restores it after the
     * device observer changed the visible options.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            val lightCount = tab?.tag
            if (lightCount != null) {
                // The tag is always the Int set in onCreate.
                setNumberOfLights(lightCount as Int)
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val lightCount = tab?.tag
            if (lightCount != null) {
                setNumberOfLights(lightCount as Int)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
    }

    /**
     * Hides the snackbar first; if no option is stored, nothing is sent.
     */
    private fun updateRemoteFunction() {
        setUpdatePending(false)

        val remoteFunction = updatedRemoteFunction
        if (remoteFunction != null) {
            // Set before sending so device updates arriving meanwhile do not change the selection.
            isUpdating = true

            // Wait for the response to know when the remote function has actually been updated.
            // Registered before sending, so a quick reply is not missed.
            deviceModel.waitForResponse(SetRemoteFunctionOptionResponse::class, UpdateRemoteFunctionCallback(this))

            val setResult = deviceModel.updateRemoteFunction(remoteFunction)
            if (!setResult) {
                Toast.makeText(this, "Unable to update remote function", Toast.LENGTH_SHORT).show()
                // No reply will come, so device updates may refresh the selection again.
                isUpdating = false
                return
            }

            // Kept when sending fails, so the stored choice is not lost.
            updatedRemoteFunction = null
        }
    }

    /**
     * Returning true consumes the event, so a radio button never becomes checked while
     * disconnected.
     */
    private val onOptionTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (!deviceModel.isConnected()) {
                // Only ACTION_DOWN shows the snackbar, which gives one message per gesture rather
                // than one per move or up event.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    Snackbar
                            .make(rootLayout, R.string.snackbar_device_not_connected_set_remote_functions, Snackbar.LENGTH_SHORT)
                            .show()
                }

                // Every radio button should be a dummy if the device isn't connected.
                return true
            }
            return false
        }
    }

    companion object {
        /**
         * The key shared by show and onCreate for the device address.
         */
        val EXTRA_DEVICE = "device"

        /**
         * Builds the intent carrying the address that onCreate requires.
         */
        fun show(context: Context, deviceAddress: String) {
            val intent = Intent(context, DeviceRemoteFunctionsActivity::class.java)
            intent.putExtra(EXTRA_DEVICE, deviceAddress)
            context.startActivity(intent)
        }
    }
}
