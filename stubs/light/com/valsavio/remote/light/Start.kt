// Starts the app under Robolectric, its host, as a user would: App created, the launcher screen
// shown with two stand-in lights near, Bluetooth on and location granted. It pulls to refresh once,
// waits for the scan and prints what the list shows. Not a test: run it with the README's command.
package com.valsavio.remote.light

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valsavio.remote.R
import com.valsavio.remote.ui.activities.SyncedDevicesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val lights = listOf(StandInLight("C0:FF:EE:00:00:01", "Kitchen", 1), StandInLight("C0:FF:EE:00:00:02", "Garage", 3))
        lights.forEach { it.advertise() }

        val activity = Robolectric.buildActivity(SyncedDevicesActivity::class.java).setup().get()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.synced_devices_refresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        val list = activity.findViewById<RecyclerView>(R.id.synced_devices_recycler)
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end && lights.any { it.received.size < 13 }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        println("The list shows:")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val texts = listOf(R.id.device_item_name, R.id.device_item_product, R.id.device_item_mac_address,
                    R.id.device_item_battery, R.id.device_item_bond_state)
                    .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }
            if (texts.isNotEmpty()) println("  " + texts.joinToString(" | "))
        }
    }
}
