/*
 * Renders two Bluetooth devices through the plain and the LE picker adapters inside a Robolectric
 * activity. It compares each row's texts and checks that tapping a row reports its device. The
 * devices differ in bond state and type, so the rows show both labels of each, and only the LE
 * adapter fills the type text.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.ui.activities.MainActivity
import com.valsavio.remote.ui.adapters.DevicePickerAdapter
import com.valsavio.remote.ui.adapters.LeDevicePickerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevicePickerAdaptersTest {
    /**
     * Lazy, so the activity is built inside the running test rather than when the instance is
     * made.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private val tapped = mutableListOf<BluetoothDevice>()
    private val listener = object : LeDevicePickerAdapter.BluetoothDeviceClickListener {
        override fun onBluetoothDeviceClicked(device: BluetoothDevice) { tapped.add(device) }
    }
    private val devices by lazy {
        val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        listOf(Triple("00:11:22:33:44:21", "Porch", BluetoothDevice.BOND_BONDED), Triple("00:11:22:33:44:22", "Shed", BluetoothDevice.BOND_NONE))
                .mapIndexed { i, (address, name, bond) -> adapter.getRemoteDevice(address).also {
                    shadowOf(it).setName(name); shadowOf(it).setBondState(bond)
                    // The first device is LE and the second dual-mode, which gives the LE rows
                    // their two different type labels.
                    shadowOf(it).setType(if (i == 0) BluetoothDevice.DEVICE_TYPE_LE else BluetoothDevice.DEVICE_TYPE_DUAL) } }
    }

    /** Each row's texts (name, MAC, bond state, type) after the list is laid out in the activity. */
    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // Set as the content view so the list is attached to the activity's window before layout.
        activity.setContentView(list)
        // Laid out by hand over a 1000 by 2000 area, so both rows are created without a real
        // layout pass.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
    private fun View.texts() = listOf(R.id.device_name, R.id.device_mac_address, R.id.device_bond_state, R.id.device_types)
            .map { findViewById<TextView>(it).text.toString() }

    @Test
    fun devicePickerRowsAndTaps() {
        val rows = rows(DevicePickerAdapter(activity, devices).apply { bluetoothDeviceClickListener = listener })
        // The plain picker leaves the type text empty, while the LE picker below fills it.
        assertEquals(listOf(listOf("Porch", "00:11:22:33:44:21", "Bonded", ""), listOf("Shed", "00:11:22:33:44:22", "Not bonded", "")), rows.map { it.texts() })
        rows[1].performClick()
        assertEquals(listOf(devices[1]), tapped)
    }

    @Test
    fun leDevicePickerRowsWithTypeAndTaps() {
        val rows = rows(LeDevicePickerAdapter(activity, devices).apply { bluetoothDeviceClickListener = listener })
        assertEquals(listOf(listOf("Porch", "00:11:22:33:44:21", "Bonded", "LE"), listOf("Shed", "00:11:22:33:44:22", "Not bonded", "Dual")), rows.map { it.texts() })
        rows[0].performClick()
        assertEquals(listOf(devices[0]), tapped)
    }
}
