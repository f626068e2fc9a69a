/*
 * Exercises GattManager's queue of bundles, each being the operations passed to one queueOperation
 * call, against a StandInLight. A stuck light takes writes but never completes them. The hung
 * operation then times out within ten seconds of looper time and drops the rest of its bundle, and
 * completions of another kind leave it waiting. Other tests show that a write connects an
 * unconnected light, that a disconnect cancels the queue and that listeners hear of each write.
 */
package com.valsavio.remote.bluetooth

import android.os.Looper
import com.valsavio.remote.Host
import com.valsavio.remote.bluetooth.gatt.GattManager
import com.valsavio.remote.bluetooth.gatt.operations.CharacteristicWriteOperation
import com.valsavio.remote.bluetooth.responses.Response
import com.valsavio.remote.light.StandInLight
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GattManagerTest {
    private fun write(light: StandInLight, text: String) =
            CharacteristicWriteOperation(light.device, Gatt.SERVICE_DATA_SERVICE, Gatt.CHARACTERISTIC_WRITE, text.toByteArray())

    /** The light found and read, then hanging: it takes writes and never completes them. */
    private fun stuck(light: StandInLight): Device = Host.found(light).also { light.stuck = true; light.received.clear() }

    @Test
    fun aStuckOperationTimesOutAndDropsTheRestOfItsBundle() {
        val light = StandInLight("00:11:22:33:44:30", "Stuck")
        stuck(light)

        GattManager.queueOperation(write(light, "0301"), write(light, "0302"), write(light, "0303"))
        GattManager.queueOperation(write(light, "031"))
        Host.waitFor("the first write") { light.received.size == 1 }
        // The pause shows that nothing else goes out while the first write hangs; the rest of its
        // bundle and the next bundle both wait behind it.
        Thread.sleep(200)
        assertEquals(1, light.received.size)

        // Ten seconds of main-looper time pass the operation's timeout; 0302 and 0303 are dropped,
        // so the second text the light sees is 031.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        Host.waitFor("the next bundle") { light.received.size == 2 }
        assertEquals("031", light.received[1])
        GattManager.cancelOperationsForDevice(light.address)
    }

    @Test
    fun anOperationForALightWithNoConnectionConnectsAndItsBundleRunsInOrder() {
        Host.bluetoothOn()
        val light = StandInLight("00:11:22:33:44:33", "Cold")
        val texts = (1..8).map { "0302$it" }
        // All eight writes form one bundle, and the light has no connection yet, so the queue must
        // connect before they run in order.
        GattManager.queueOperation(*texts.map { write(light, it) }.toTypedArray())
        Host.waitFor("the bundle") { light.received.size == 8 }
        assertEquals(texts, light.received)
    }

    @Test
    fun lateCompletionsOfAnotherKindLeaveTheCurrentOperationRunning() {
        val light = StandInLight("00:11:22:33:44:34", "Late")
        stuck(light)
        GattManager.queueOperation(write(light, "0301"))
        GattManager.queueOperation(write(light, "031"))
        Host.waitFor("the first write") { light.received.size == 1 }

        val gatt = light.gatt!!
        val read = gatt.getService(Gatt.SERVICE_DATA_SERVICE).getCharacteristic(Gatt.CHARACTERISTIC_READ)
        // Completions of a descriptor read and a characteristic read do not match the pending
        // write, so it keeps the queue and 031 stays unsent.
        shadowOf(gatt).gattCallback.onDescriptorRead(gatt, read.getDescriptor(Gatt.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR), 0)
        shadowOf(gatt).gattCallback.onCharacteristicRead(gatt, read, 0)
        Thread.sleep(200)
        assertEquals(listOf("0301"), light.received)
        GattManager.cancelOperationsForDevice(light.address)
    }

    @Test
    fun disconnectCancelsTheQueuedOperations() {
        val light = StandInLight("00:11:22:33:44:31", "Dropped")
        val device = stuck(light)
        listOf("0301", "031", "0302").forEach { GattManager.queueOperation(write(light, it)) }
        Host.waitFor("the first write") { light.received.size == 1 }

        light.disconnect()
        Host.waitFor("disconnected") { !device.isConnected }
        // The pause gives the queued writes time to go out had they survived the disconnect; only
        // the first ever arrives.
        Thread.sleep(300)
        assertEquals(listOf("0301"), light.received)
    }

    @Test
    fun writesToTheWriteCharacteristicReachTheListeners() {
        val light = StandInLight("00:11:22:33:44:32", "Sent")
        Host.found(light)
        val sent = java.util.concurrent.CopyOnWriteArrayList<String>()
        GattManager.addDeviceGattListener(light.address, object : GattManager.DeviceGattListener {
            override fun onConnectionStateChanged(deviceAddress: String, state: GattManager.ConnectionState) {}
            override fun onResponseReceived(deviceAddress: String, response: Response<*>) {}
            override fun onDataReceived(deviceAddress: String, value: String) {}
            override fun onDataSent(deviceAddress: String, value: ByteArray) { sent.add(String(value)) }
            override fun onReady(deviceAddress: String) {}
        })
        GattManager.queueOperation(write(light, "031"))
        Host.waitFor("the write reported") { "031" in sent }
    }
}
