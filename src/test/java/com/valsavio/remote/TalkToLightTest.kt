/*
 * Follows one connection to a light with product code 2 from start to end. Once it is found,
 * notifications are on for the read characteristic and the light has received thirteen requests in
 * a fixed order; their replies fill the device's name, product, battery, program, option and user
 * run times. Thirty seconds of main-looper time bring a new battery value. A Bluetooth state-on
 * broadcast makes the light complete at least thirteen more operations. A disconnect from the
 * light clears the battery value and closes the GATT connection.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.content.Intent
import android.os.Looper
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.Gatt
import com.valsavio.remote.light.StandInLight
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TalkToLightTest {
    @Test
    fun connectionReadsTheStatePollsBatteryRediscoversAndDisconnects() {
        val light = StandInLight("00:11:22:33:44:77", "Shed", productCode = 2)
        val device = Host.found(light)

        val cccd = light.gatt!!.getService(Gatt.SERVICE_DATA_SERVICE).getCharacteristic(Gatt.CHARACTERISTIC_READ)
                .getDescriptor(Gatt.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR)
        @Suppress("DEPRECATION")
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.value)
        // The order is name, product, battery, active program, option, then the three mode run
        // times of user program 1 and its flash mode, and the same for program 2.
        assertEquals(listOf("001", "006", "003", "004", "020", "01511", "01512", "01513", "0101", "01521", "01522", "01523", "0102"), light.received)
        assertEquals("Shed", device.name)
        assertEquals(Device.Product.SIXP_REFLEX_SYNC_2018, device.product)
        assertEquals(80, device.batteryPercentage)
        assertEquals('3', device.activeProgram)
        assertEquals(3, device.remoteFunctionOption)
        assertEquals(180, device.userPrograms['1']!!.modes[1]!!.runTime)
        assertEquals(true, device.userPrograms['1']!!.modes[1]!!.reflexEnabled)

        light.battery = 55
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Host.waitFor("battery poll") { device.batteryPercentage == 55 }

        val before = light.completed
        Host.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        Host.waitFor("state asked again") { light.completed >= before + 13 }

        light.disconnect()
        Host.waitFor("disconnected") { !device.isConnected }
        assertEquals(null, device.batteryPercentage)
        assertFalse(light.gatt!!.let { shadowOf(it).isConnected })
    }
}
