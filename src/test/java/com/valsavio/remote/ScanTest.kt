/*
 * Covers the scan on the synced-lights screen. With location granted, two advertising lights are
 * found, read and stored, and the list shows the bonded light first, then sorts by name. Closing
 * the screen releases its rows' listeners from the registry's Devices. With location denied, no
 * scan starts. A later scan that finds nothing stops when its time runs out and shows the empty
 * view.
 */
package com.valsavio.remote

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.SyncedDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * Passed back to onRequestPermissionsResult with either a grant or a denial.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)

    @Test
    fun grantedLocationScansAndListsBondedFirstThenByName() {
        Host.bluetoothOn()
        val alpha = StandInLight("00:11:22:33:44:01", "Alpha", productCode = 1)
        val zed = StandInLight("00:11:22:33:44:02", "Zed", productCode = 2)
        // Only Zed is bonded, so it must be listed before Alpha even though the names sort the
        // other way.
        shadowOf(zed.device).setBondState(BluetoothDevice.BOND_BONDED)
        alpha.advertise(); zed.advertise()
        val screen = Robolectric.buildActivity(SyncedDevicesActivity::class.java).setup()
        val activity = screen.get()

        // The retry button asks for location first, and nothing is registered until the permission
        // is granted.
        activity.findViewById<Button>(R.id.synced_devices_empty_retry_button).performClick()
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(0, DeviceRegistry.size)
        Host.grantLocation()
        // The result is delivered by calling the activity directly, as the system would after the
        // user answers.
        activity.onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // A product set on both Devices shows that their state has been read.
        Host.waitFor("both lights read") { listOf(alpha, zed).all { DeviceRegistry.find(it.address)?.product != null } }
        val list = activity.findViewById<RecyclerView>(R.id.synced_devices_recycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Child 0 is the header, so children 1 and 2 are the two lights.
        val rows = (1..2).map { list.getChildAt(it) }
        assertEquals(listOf("Zed", "Alpha"), rows.map { it.findViewById<TextView>(R.id.device_item_name).text.toString() })
        // productCode 2 shows as Six Pack and productCode 1 shows as Diablo.
        assertEquals(listOf("Six Pack", "Diablo"), rows.map { it.findViewById<TextView>(R.id.device_item_product).text.toString() })
        assertEquals(2, App.realm().use { it.where(com.valsavio.remote.db.PersistedDevice::class.java).count() })

        // The header moves into a new wrapper while the first still holds it, as in a change animation.
        val adapter = list.adapter!!
        // Nothing is asserted on this bind; it must simply not throw.
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(0)), 0)
        // Closing the screen releases its two rows from the lights, which live on in the registry.
        val held = { DeviceRegistry.all.sumOf { it.deviceListeners.size } }
        val before = held()
        screen.destroy()
        // There must be exactly two fewer, one per light row, even after the extra header bind.
        assertEquals(before - 2, held())
    }

    @Test
    fun deniedLocationStartsNoScanAndAnEmptyScanShowsTheEmptyView() {
        Host.bluetoothOn()
        val scanner = (Host.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner
        val activity = Robolectric.buildActivity(SyncedDevicesActivity::class.java).setup().get()
        val retry = activity.findViewById<Button>(R.id.synced_devices_empty_retry_button)

        retry.performClick()
        activity.onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(shadowOf(scanner).activeScans.isEmpty())

        Host.grantLocation()
        retry.performClick()
        // With permission granted, retry starts exactly one LE scan.
        assertEquals(1, shadowOf(scanner).activeScans.size)
        // Advancing the main looper by ten seconds lets the scan's time run out with nothing
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(shadowOf(scanner).activeScans.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.synced_devices_empty_container).visibility)
    }
}
