/*
 * Asks the user to pair with a Bluetooth device and, once pairing succeeds, opens DeviceActivity
 * for it. From onCreate to onDestroy the dialog listens for bond-state broadcasts, drops those for
 * other addresses and passes the rest to onBondStateChanged. Tapping Pair hides the message, shows
 * the progress area, locks the dialog and starts bonding. A bonded result opens the device screen
 * and closes the dialog. A return to no bond, or a createBond call that returns false, shows a
 * toast and closes it.
 */
package com.valsavio.remote.ui.dialogs

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.ui.activities.DeviceActivity
import timber.log.Timber

class BondDialog : AbstractDialogFragment() {

    @BindView(R.id.dialog_bond_message)
    lateinit var messageView: TextView

    @BindView(R.id.dialog_bond_progress_container)
    lateinit var progressContainer: ViewGroup

    @BindView(R.id.dialog_bond_status)
    lateinit var bondStatusView: TextView

    /**
     * Kept from onResume so that attemptCreateBond can disable it while bonding is in progress.
     */
    private var positiveButton: Button? = null
    private var isAttemptingBond = false
    var rootView: View? = null
    /**
     * newInstance sets this and keeps its address in arguments, from which onCreate finds the
     * device again when the system rebuilds the dialog.
     */
    lateinit var device: Device

    interface Callbacks {
        fun onBondCreated(device: Device)
        fun onBondCancelled(device: Device)
    }

    private val bondStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.v("onReceive() called with: action = [${intent.action}]")

            val bluetoothDevice: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

            // Check if this is the device we're bonding to and return if not
            if (bluetoothDevice == null || bluetoothDevice.address != device.address) {
                return
            }

            // The receiver's filter holds only ACTION_BOND_STATE_CHANGED, so this is the only
            // branch; any other action is ignored.
            when (intent.action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    onBondStateChanged(bluetoothDevice)
                }
            }
        }
    }

    companion object {
        private const val ARG_DEVICE = "device_address"

        fun newInstance(device: Device): BondDialog {
            return BondDialog().apply {
                this.device = device
                arguments = Bundle().apply { putString(ARG_DEVICE, device.address) }
            }
        }

        fun show(fragmentManager: FragmentManager, device: Device): BondDialog {
            return newInstance(device).apply {
                show(fragmentManager, "pairToDeviceDialog")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unset after the system recreates the fragment; the !! calls then throw if the argument
        // is missing or the registry has no device with that address.
        if (!this::device.isInitialized) device = DeviceRegistry.find(requireArguments().getString(ARG_DEVICE)!!)!!
        requireContext().registerReceiver(bondStateReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
                .setTitle("Pair")
                .setView(createView())
                .setPositiveButton(R.string.all_pair, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        attemptCreateBond()
                    }
                })
                .setNegativeButton(R.string.all_cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dismiss()
                    }
                })
                .create()
    }

    private fun createView(): View {
        // Inflated without a parent because AlertDialog attaches the view itself; binding fills
        // the three view fields before the message is set.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_bond, null)
        ButterKnife.bind(this, view)

        // Falls back to the address when the name is null, so the message then reads "Do you want
        // to pair with" followed by the address.
        val deviceName = device.name ?: device.address

        messageView.text = "Do you want to pair with $deviceName?"

        rootView = view
        return view
    }

    override fun onResume() {
        super.onResume()
        (dialog as AlertDialog?)?.let {
            // The listener is set again on the button itself because AlertDialog dismisses the
            // dialog after a listener set through the builder runs. This one keeps the dialog open
            // so that progress can show.
            positiveButton = it.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    attemptCreateBond()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        requireContext().unregisterReceiver(bondStateReceiver)
    }

    private fun attemptCreateBond() {
        progressContainer.visibility = View.VISIBLE
        messageView.visibility = View.GONE
        positiveButton?.isEnabled = false

        isAttemptingBond = true
        // Stops back-press and outside taps from dismissing the dialog while the bond attempt
        // runs.
        isCancelable = false

        // A false return counts as failure at once; on true, the outcome is awaited from
        // bondStateReceiver.
        if (!device.createBond()) {
            onAttemptBondFailed()
        }
    }

    private fun onAttemptBondFailed() {
        Toast.makeText(requireActivity(), "Pairing failed, please try again", Toast.LENGTH_LONG).show()

        // The broadcast may arrive after onSaveInstanceState, as on success.
        dismissAllowingStateLoss()
    }

    fun onBondStateChanged(device: BluetoothDevice) {
        Timber.i("onBondStateChanged(): Bond state = %s", device.bondState)
        // BOND_BONDING has no branch, so intermediate broadcasts leave the progress view showing.
        when (device.bondState) {
            BluetoothDevice.BOND_BONDED -> {
                // Bonded to the device
                context?.let {
                    DeviceActivity.show(it, this.device)
                    dismissAllowingStateLoss()
                }
            }
            BluetoothDevice.BOND_NONE -> {
                // Not bonded to the device
                onAttemptBondFailed()
            }
        }
    }
}
