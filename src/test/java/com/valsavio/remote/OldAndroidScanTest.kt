/*
 * Covers the scanning path for the older LE scan API in two parts. First, ScanRecordCompat turns
 * raw advertisement bytes into service UUIDs. Second, BluetoothScanner's LeScanCallback is fetched
 * by reflection and called from a plain thread, as the system would from a binder thread. The test
 * checks that only a light advertising Gatt.SERVICE_DATA_SERVICE is registered, and that the found
 * callback runs on the main looper.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.os.ParcelUuid
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.BluetoothScanner
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.bluetooth.Gatt
import com.valsavio.remote.bluetooth.compat.ScanRecordCompat
import com.valsavio.remote.light.StandInLight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OldAndroidScanTest {
    /**
     * Writing the low half first, each half little-endian, gives the UUID's 16 bytes in reverse
     * order.
     */
    private val dataService = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(Gatt.SERVICE_DATA_SERVICE.leastSignificantBits).putLong(Gatt.SERVICE_DATA_SERVICE.mostSignificantBits).array()
    private val battery16 = byteArrayOf(3, 0x03, 0x0F, 0x18)
    private val custom32 = byteArrayOf(5, 0x05, 0x78, 0x56, 0x34, 0x12)

    @Test
    fun parseFromBytesGivesThe16And32And128BitServiceUuids() {
        // The fields are concatenated in order and followed by six zero bytes, which must add no
        // UUID. The expected list has one UUID per service field, in record order.
        val record = byteArrayOf(2, 0x01, 0x06) + battery16 + custom32 + byteArrayOf(17, 0x07) + dataService + ByteArray(6)
        assertEquals(listOf("0000180f-0000-1000-8000-00805f9b34fb", "12345678-0000-1000-8000-00805f9b34fb", Gatt.SERVICE_DATA_SERVICE.toString()),
                ScanRecordCompat.parseFromBytes(record).serviceUuids.map { it.toString() })
        // A 31-byte record of zeros yields an empty list rather than an exception.
        assertEquals(emptyList<ParcelUuid>(), ScanRecordCompat.parseFromBytes(ByteArray(31)).serviceUuids)
    }

    @Test
    fun leScanCallbackFromABinderThreadAddsOnlyLightsAdvertisingTheDataServiceOnTheMainThread() {
        Host.bluetoothOn()
        val light = StandInLight("00:11:22:33:44:20", "Old")
        val other = StandInLight("00:11:22:33:44:21", "Other")
        val scanner = BluetoothScanner(Host.app)
        val found = mutableListOf<Pair<String, Boolean>>()
        scanner.registerCallbacks(object : BluetoothScanner.ScanCallbacks {
            override fun onBluetoothDiscoveryStarted() {}
            override fun onBluetoothDeviceFound(device: Device) { found.add(device.address to (Looper.myLooper() == Looper.getMainLooper())) }
            override fun onBluetoothDiscoveryFinished() {}
        })
        scanner.startScanning()
        // The field is private, so it is read by reflection once startScanning has run.
        val callback = BluetoothScanner::class.java.getDeclaredField("leScanCallback")
                .apply { isAccessible = true }.get(scanner) as BluetoothAdapter.LeScanCallback

        // Both calls come from a separate thread, and join waits for them before the main looper
        // is idled.
        thread {
            callback.onLeScan(other.device, -60, byteArrayOf(2, 0x01, 0x06) + battery16)
            callback.onLeScan(light.device, -60, byteArrayOf(2, 0x01, 0x06, 17, 0x07) + dataService)
        }.join()
        // Idling runs whatever the callback posted to the main thread. Until then, neither the
        // registry nor found is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(DeviceRegistry.find(other.address))
        assertNotNull(DeviceRegistry.find(light.address))
        // There is one entry only, since the other light's record lacks the data service. The true
        // shows that the found callback ran on the main looper.
        assertEquals(listOf(light.address to true), found)
    }
}
