package com.valsavio.remote

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.SyncedDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @Test
    fun retryScansConnectsAndListsTheLight() {
        Host.bluetoothOn()
        Host.grantLocation()
        val light = StandInLight("00:11:22:33:44:66", "Porch", productCode = 1)
        light.advertise()
        val activity = Robolectric.buildActivity(SyncedDevicesActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.synced_devices_empty_retry_button).performClick()
        Host.waitFor("light connected") { DeviceRegistry.find(light.address)?.product != null }
        val list = activity.findViewById<RecyclerView>(R.id.synced_devices_recycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(1)
        assertEquals("Porch", row.findViewById<TextView>(R.id.device_item_name).text.toString())
        assertEquals("Diablo", row.findViewById<TextView>(R.id.device_item_product).text.toString())
    }
}
