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

// Adapter listing Bluetooth devices the user can pick from.
class DevicePickerAdapter(private val context: Context, val devices: List<BluetoothDevice>) : RecyclerView.Adapter<DevicePickerAdapter.ViewHolder>() {

    var bluetoothDeviceClickListener: LeDevicePickerAdapter.BluetoothDeviceClickListener? = null

    override fun getItemCount(): Int {
        return devices.size
    }

    fun getItem(position: Int): BluetoothDevice? {
        return devices[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // RecyclerView attaches the row itself, so attachToRoot stays false.
        val view = inflater.inflate(R.layout.list_item_debug_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.device_name) lateinit var name: TextView
        @BindView(R.id.device_mac_address) lateinit var macAddress: TextView
        @BindView(R.id.device_bond_state) lateinit var bondState: TextView

        init {
            // Must run before bind(), or the lateinit views throw on first access.
            ButterKnife.bind(this, itemView)
        }

        fun bind(device: BluetoothDevice) {
            name.text = device.name
            macAddress.text = device.address
            // Any other state shows blank text.
            bondState.text = when(device.bondState) {
                BluetoothDevice.BOND_NONE -> "Not bonded"
                BluetoothDevice.BOND_BONDING -> "Bonding"
                BluetoothDevice.BOND_BONDED -> "Bonded"
                else -> ""
            }

            // The listener is read at click time, so one set after binding still applies, and a
            // null listener drops the click. Rebinding replaces the handler, so a recycled row
            // reports its current device.
            itemView.setOnClickListener {
                bluetoothDeviceClickListener?.onBluetoothDeviceClicked(device)
            }
        }


    }

    interface BluetoothDeviceClickListener {
        fun onBluetoothDeviceClicked(device: BluetoothDevice)
    }
}
