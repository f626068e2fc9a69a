/*
 * Shows a fixed list of Bluetooth devices in a RecyclerView, one inflated row per device, with
 * name, address, type label and bond-state label, and reports row taps to an optional listener.
 * onCreateViewHolder inflates a row and the holder binds its views in init; onBindViewHolder then
 * fills them from the device at that position. The listener is read at tap time, so setting it
 * after rows are bound still takes effect.
 */
package com.valsavio.remote.ui.adapters

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.valsavio.remote.R

class LeDevicePickerAdapter(
        private val context: Context,
        val devices: List<BluetoothDevice>
) : RecyclerView.Adapter<LeDevicePickerAdapter.ViewHolder>() {


    /**
     * Stays null until the caller sets it; taps on rows are ignored until then.
     */
    var bluetoothDeviceClickListener: BluetoothDeviceClickListener? = null

    fun getItem(position: Int): BluetoothDevice? {
        return devices[position]
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    interface BluetoothDeviceClickListener {
        fun onBluetoothDeviceClicked(device: BluetoothDevice)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.device_name)
        lateinit var name: TextView

        @BindView(R.id.device_mac_address)
        lateinit var macAddress: TextView

        @BindView(R.id.device_bond_state)
        lateinit var bondState: TextView

        @BindView(R.id.device_types)
        lateinit var types: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        fun bind(device: BluetoothDevice) {
            name.text = device.name
            macAddress.text = device.address

            // Any type value other than the three listed, such as DEVICE_TYPE_UNKNOWN, shows as
            // "Unknown".
            val deviceType = when (device.type) {
                BluetoothDevice.DEVICE_TYPE_CLASSIC -> "Classic"
                BluetoothDevice.DEVICE_TYPE_LE -> "LE"
                BluetoothDevice.DEVICE_TYPE_DUAL -> "Dual"
                else -> "Unknown"
            }

            types.text = deviceType

            val bondStateLabel = when (device.bondState) {
                BluetoothDevice.BOND_NONE -> "Not bonded"
                BluetoothDevice.BOND_BONDING -> "Bonding"
                BluetoothDevice.BOND_BONDED -> "Bonded"
                else -> ""
            }

            bondState.text = bondStateLabel

            // Each bind replaces the row's click listener, so a recycled row reports the device it
            // now shows, not the one it held before.
            itemView.setOnClickListener {
                bluetoothDeviceClickListener?.onBluetoothDeviceClicked(device)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_debug_device,
                parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = getItem(position) ?: return
        holder.bind(device)
    }
}
