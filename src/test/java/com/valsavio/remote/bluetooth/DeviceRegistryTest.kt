/*
 * Checks DeviceRegistry with Bluetooth on. A first add returns a new device and saves its address.
 * A second add of that address returns null and only updates the RSSI of the kept device. After
 * requestStop, the same address yields a fresh device while the registry still holds one. Removing
 * a saved device drops its row and entry, closes it and leaves its observable holding null.
 */
package com.valsavio.remote.bluetooth

import android.bluetooth.BluetoothManager
import android.content.Context
import com.valsavio.remote.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRegistryTest {
    private fun bluetoothDevice(address: String) =
            (Host.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(address)

    @Test
    fun addingAKnownLightUpdatesItAndAClosedOneIsReplaced() {
        Host.bluetoothOn()
        val first = DeviceRegistry.add(bluetoothDevice("00:11:22:33:44:40"), -70)!!
        assertTrue(DeviceRegistry.hasPersistedDevice(first.address))

        assertNull(DeviceRegistry.add(bluetoothDevice("00:11:22:33:44:40"), -40))
        assertSame(first, DeviceRegistry.find(first.address))
        assertEquals(-40, first.rssi)

        first.requestStop()
        val second = DeviceRegistry.add(bluetoothDevice("00:11:22:33:44:40"), -30)!!
        assertNotSame(first, second)
        assertEquals(1, DeviceRegistry.size)
    }

    @Test
    fun removingAPersistedLightDropsItsRowAndTheDevice() {
        Host.bluetoothOn()
        val device = DeviceRegistry.add(bluetoothDevice("00:11:22:33:44:41"), -70)!!
        DeviceRegistry.removePersistedDevice(device)
        assertFalse(DeviceRegistry.hasPersistedDevice(device.address))
        assertNull(DeviceRegistry.find(device.address))
        assertTrue(device.isClosed)
        // findObservable still returns an observable after removal; only its value becomes null.
        assertNull(DeviceRegistry.findObservable(device.address)!!.value)
    }
}
