/*
 * Starts SyncedDevicesActivity with Bluetooth on and one light saved through DeviceRegistry. The
 * list reaches two adapter items, yet only one row has a device name view, and it shows Front. The
 * test also checks that Host.app is App.instance and that at least one Timber tree is planted.
 */
package com.valsavio.remote

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.SyncedDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsAndListShowsKnownLights() {
        Host.bluetoothOn()
        val light = StandInLight("00:11:22:33:44:55", "Front")
        // Saved as a known light: App's registry picks it up from the database.
        DeviceRegistry.persistDevice(com.valsavio.remote.bluetooth.Device(light.device).apply { _name = "Front" })
        val activity = Robolectric.buildActivity(SyncedDevicesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.synced_devices_recycler)
        Host.waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // mapNotNull skips rows that have no device_item_name view, so the second adapter item
        // adds no name.
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.device_item_name)?.text?.toString() }
        assertEquals(listOf("Front"), names)
        assertSame(Host.app, App.instance)
        assertTrue(timber.log.Timber.treeCount() > 0)
    }
}
