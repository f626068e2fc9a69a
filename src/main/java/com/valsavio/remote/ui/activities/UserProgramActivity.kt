/*
 * Shows and edits one user program of a Bluetooth device, identified by the device address and
 * program code passed in the launching Intent. The view model supplies the device and the program
 * as observable values. The program's modes are cloned into a local list that the adapter shows,
 * and each edit the adapter reports is applied to a second clone kept per mode number. The
 * flash-mode toggle records its choice separately. While any edit differs from the model, an
 * indefinite Snackbar offers Update, which sends the flash mode first and then each changed mode
 * through the view model, stopping at the first failure.
 */
package com.valsavio.remote.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.UserProgramModel
import com.valsavio.remote.programs.UserProgram
import com.valsavio.remote.programs.UserProgramMode
import com.valsavio.remote.ui.adapters.UserProgramModeAdapter
import com.valsavio.remote.ui.views.AppToolbar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup
import com.nex3z.togglebuttongroup.button.MarkerButton

import timber.log.Timber

class UserProgramActivity : AbstractActivity(), UserProgramModeAdapter.ChangeListener {

    companion object {
        const val EXTRA_DEVICE          = "device"
        const val EXTRA_PROGRAM         = "program"
        /**
         * Starts the screen for one program of a device. The device is passed by address only, so
         * onCreate hands that address to the view model instead of receiving the device object.
         */
        fun show(context: Context, device: Device, program: Char) {
            Intent(context, UserProgramActivity::class.java).apply {
                putExtra(EXTRA_DEVICE, device.address)
                putExtra(EXTRA_PROGRAM, program)
            }.also { context.startActivity(it) }
        }
    }

    @BindView(R.id.user_program_root)                           lateinit var rootLayout                : CoordinatorLayout
    @BindView(R.id.app_toolbar)                                 lateinit var toolbar                   : AppToolbar

    @BindView(R.id.user_program_flash_toggle_group)             lateinit var flashToggleGroup          : SingleSelectToggleGroup
    @BindView(R.id.user_program_flash_normal)                   lateinit var flashModeNormalButton     : MarkerButton
    @BindView(R.id.user_program_flash_daybright)                lateinit var flashModeDaybrightButton  : MarkerButton
    @BindView(R.id.user_program_flash_off)                      lateinit var flashModeOffButton        : MarkerButton

    @BindView(R.id.user_program_modes_recycler)                 lateinit var modesRecyclerView         : RecyclerView

    /**
     * Working copies of the program's modes, sorted by mode number, that back the adapter. Because
     * they are clones, changes made through the adapter never touch the model's own program
     * objects.
     */
    private          val  programModes            = ArrayList<UserProgramMode>()
    /**
     * Edited clones keyed by mode number. An entry is created the first time the user changes that
     * mode and stays until a full update succeeds, even if its values are set back to the
     * originals.
     */
    private          val  updatedProgramModes     = HashMap<Int, UserProgramMode>()
    private          val  programModesAdapter     by lazy {
                            UserProgramModeAdapter(programModes).apply {
                                changeListener = this@UserProgramActivity
                            }}
    private          val userProgramModel           by lazy { ViewModelProviders.of(this).get(UserProgramModel::class.java) }

    /**
     * Flash mode chosen with the toggle, or null while untouched. Any toggle change sets it, even
     * a change back to the stored value.
     */
    private var           updatedFlashMode          : Int?      = null

    /**
     * The single Snackbar shown for pending edits, kept so that checkIfUpdatePending never shows a
     * second one.
     */
    private var           updatePendingSnackbar     : Snackbar? = null
    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(intent) {
            getStringExtra(EXTRA_DEVICE)?.let {
                // 'Z' is the fallback when no program code was passed. In both failure cases the
                // method returns before setContentView, so no view is bound.
                getCharExtra(EXTRA_PROGRAM, 'Z').let { programCode ->
                    if (programCode == 'Z') {
                        finishWithToast("Unable to determine user program")
                        return
                    } else {
                        // The address and program code go to the view model before the observers
                        // below are attached.
                        userProgramModel.deviceAddress.value = it
                        userProgramModel.programCode.value = programCode
                    }
                }
            } ?: run {
                finishWithToast("Unable to determine device")
                return
            }
        }

        setContentView(R.layout.activity_user_program)
        // Binding must follow setContentView and come before any use of the bound views, including
        // inside the observers below.
        ButterKnife.bind(this)

        programModesAdapter.apply {
            // The header is added before the adapter is attached to the RecyclerView.
            addHeaderView(layoutInflater.inflate(R.layout.list_header_user_program_modes, null))
        }

        with(modesRecyclerView) {
            addItemDecoration(DividerItemDecoration(this@UserProgramActivity, DividerItemDecoration.VERTICAL))
            layoutManager = LinearLayoutManager(this@UserProgramActivity)
            adapter = programModesAdapter
        }

        toolbar.apply {
            setNavigationOnClickListener { onBackPressed() }
        }

        userProgramModel.apply {
            device.observe(this@UserProgramActivity, Observer { device ->
                Timber.d("onCreate(): Updates pending = ${updatedProgramModes.isNotEmpty()}")
                // A new device goes to the adapter only when the adapter has none yet or no mode
                // edits are held.
                if (programModesAdapter.device == null || updatedProgramModes.isEmpty())
                    programModesAdapter.device = device

                // Products with reflex support hide the day-bright option and label the normal
                // button "On". A null device or product falls into the else branch.
                when (device?.product?.supportsReflex) {
                    true -> {
                        flashModeDaybrightButton.visibility = View.GONE
                        flashModeNormalButton.text = "On"
                    }
                    else -> {
                        flashModeDaybrightButton.visibility = View.VISIBLE
                        flashModeNormalButton.text = "Normal"
                    }
                }
            })

            program.observe(this@UserProgramActivity, Observer { program ->
                Timber.i("onCreate(): program = ${program?.code}")
                toolbar.title =  program?.name ?: "User Program"
                // Program updates do not rebuild the list while edits still differ from the model,
                // since a rebuild would replace the user's unsent changes.
                if (!isModeUpdatedPending() && program != null)
                    updateProgramModesAdapter(program)
            })

        }
    }

    private fun updateProgramModesAdapter(userProgram: UserProgram) {
        programModes.run {
            clear()
            // Cloning keeps later edits off the model's own mode objects, and sorting orders the
            // rows by mode number.
            addAll(userProgram.modes.values
                                  .map    { it.clone() }
                                  .sortedBy { it.mode }
            )
        }

        Timber.i("onCreate(): flash mode = ${userProgram.flashMode}")
        flashToggleGroup.run {
            // The listener is removed while the stored flash mode is checked, so displaying the
            // saved value is not counted as a user change. It is reattached afterwards.
            setOnCheckedChangeListener(null)
            check(when(userProgram.flashMode) {
                UserProgram.FLASH_MODE_NORMAL -> R.id.user_program_flash_normal
                UserProgram.FLASH_MODE_DAY_BRIGHT -> R.id.user_program_flash_daybright
                else -> R.id.user_program_flash_off
            })
            setOnCheckedChangeListener { _, checkedId ->
                updatedFlashMode = when(checkedId) {
                    R.id.user_program_flash_normal -> UserProgram.FLASH_MODE_NORMAL
                    R.id.user_program_flash_daybright -> UserProgram.FLASH_MODE_DAY_BRIGHT
                    else -> UserProgram.FLASH_MODE_OFF
                }
                checkIfUpdatePending()
            }
        }

        programModesAdapter.notifyDataSetChanged()
    }

    internal fun isModeUpdatedPending() : Boolean {
        // Compares each edited clone with the model's current mode of the same number. A clone
        // equal to the model, or one whose mode the model no longer has, does not count. Example:
        // changing mode 2's run time from 10 to 15 and back to 10 gives false.
        if (updatedProgramModes.isEmpty()) return false
        updatedProgramModes.forEach { (_, updatedMode) ->
            val programMode = userProgramModel.program.value?.modes?.get(updatedMode.mode)
            if (programMode != null && programMode != updatedMode)
                return true
        }

        return false
    }

    fun checkIfUpdatePending() {
        // Pending means at least one mode edit that differs from the model, or any change of the
        // flash toggle.
        val updatePending = isModeUpdatedPending() || updatedFlashMode != null
        if (!updatePending) {
            updatePendingSnackbar?.dismiss()
            updatePendingSnackbar = null
        } else if (updatePendingSnackbar == null) {

            with (Snackbar.make(rootLayout, "Update pending", Snackbar.LENGTH_INDEFINITE)) {
                setAction("Update") {
                    Timber.i("checkIfUpdatePending(): Update")
                    updateUserProgram()
                }
                addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // Clearing the reference lets a later check show a new Snackbar. After a
                        // swipe or the Update action, the check runs again, so the Snackbar comes
                        // back while edits remain.
                        updatePendingSnackbar = null
                        // If the Snackbar was swiped away, or its Update left something unsent,
                        // show it again
                        if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_SWIPE ||
                            event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION)
                            checkIfUpdatePending()
                    }
                })
                show()
                updatePendingSnackbar = this
            }

        }
    }

    internal fun updateUserProgram() {
        // Refreshes the Snackbar state before anything is sent.
        checkIfUpdatePending()

        // The flash mode is sent first. If that fails, the method returns before any mode is sent
        // and keeps every edit for another try.
        updatedFlashMode?.let {
            if (!userProgramModel.updateFlashMode(it)) {
                Toast.makeText(this, "Unable to update flash mode, please try again", Toast.LENGTH_SHORT).show()
                checkIfUpdatePending()
                return
            } else {
                updatedFlashMode = null
            }
        }

        updatedProgramModes.forEach { (_, updatedMode) ->
            with(userProgramModel.program.value?.modes?.get(updatedMode.mode)) {
                Timber.v("updateUserProgram(): old mode = $this")
                Timber.v("updateUserProgram(): new mode = $updatedMode")
                Timber.i("updateUserProgram(): Equal = ${this?.equals(updatedMode)}")
                // Only modes that still differ from the model are sent. A failure ends the method
                // and leaves updatedProgramModes as it is, including entries that were already
                // sent.
                if (updatedMode != this) {
                    if (!userProgramModel.updateUserProgramMode(updatedMode)) {
                        Toast.makeText(this@UserProgramActivity, "Unable to update program modes, please try again", Toast.LENGTH_SHORT).show()
                        checkIfUpdatePending()
                        return
                    } else {
                        Timber.d("updateUserProgram(): Updated mode ${updatedMode.mode} with run time ${updatedMode.runTime}")
                    }
                }
            }
        }

        // Once every send has succeeded, the edits are dropped and the list is rebuilt from the
        // model's current program value.
        updatedProgramModes.clear()
        userProgramModel.program.value?.also {
            updateProgramModesAdapter(it)
        }
        Toast.makeText(this, "Updated program", Toast.LENGTH_SHORT).show()
    }

    override fun onModeReflexChanged(mode: Int, reflexEnabled: Boolean) {
        Timber.i("onModeReflexChanged(): mode = $mode, reflexEnabled = $reflexEnabled")
        // The change goes to the clone for this mode, which is created on the first change. If the
        // mode number is not in the list, null comes back and the change is ignored, but the
        // pending check still runs.
        ensureUpdatedModeExists(mode)?.apply {
            this.reflexEnabled = reflexEnabled
        }
        checkIfUpdatePending()
    }

    override fun onModeRunTimeChanged(mode: Int, runTimeMinutes: Int) {
        Timber.i("onModeRunTimeChanged(): mode = $mode, runTime = $runTimeMinutes")
        ensureUpdatedModeExists(mode)?.apply {
            this.runTime = runTimeMinutes
        }
        checkIfUpdatePending()
    }

    private fun ensureUpdatedModeExists(mode: Int): UserProgramMode? {
        // Returns the existing clone, or clones the displayed mode and stores it. Example: the
        // first run-time change for mode 3 clones the shown mode 3 under key 3, and later changes
        // to mode 3 edit that same clone.
        return updatedProgramModes[mode] ?: programModes.firstOrNull { it.mode == mode }?.run {
            clone().also { updatedProgramModes[mode] = it }
        }
    }

}
