// Stand-in for the Bluetooth LE light, a device that is not here. It plays one light on
// Robolectric's Bluetooth shadows: it advertises the data service, accepts the app's GATT
// connection, keeps the light's state and answers each request text written to it.
package com.valsavio.remote.light

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.valsavio.remote.bluetooth.Gatt
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

class StandInLight(val address: String, var name: String, var productCode: Int = 3) {
    var battery = 80
    var activeProgram = '3'
    var remoteFunctionOption = 3
    var isOn = false
    /** Per user program: flash mode, and per mode its four run-time digits and R or C. */
    val flashModes = hashMapOf('1' to 0, '2' to 1)
    val runTimes = hashMapOf("11" to "0180R", "12" to "0060C", "13" to "0060C",
            "21" to "0090C", "22" to "0060C", "23" to "0060C")
    /** Every text written to the light, in order. */
    val received = CopyOnWriteArrayList<String>()
    /** How many writes the light has completed. */
    @Volatile var completed = 0
    /** While true, writes are taken but never completed, as a light that hangs. */
    @Volatile var stuck = false

    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    val device: BluetoothDevice = manager.adapter.getRemoteDevice(address)
    private val readCharacteristic = BluetoothGattCharacteristic(Gatt.CHARACTERISTIC_READ,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ).apply {
        addDescriptor(BluetoothGattDescriptor(Gatt.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    var gatt: BluetoothGatt? = null
        private set

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Makes the light seen by the next LE scan: flags, the data service UUID and its name. */
    fun advertise() {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(Gatt.SERVICE_DATA_SERVICE.leastSignificantBits)
                .putLong(Gatt.SERVICE_DATA_SERVICE.mostSignificantBits).array()
        val record = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        shadowOf(manager.adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L))
    }

    /** Sets the bond state and sends the system's broadcast for it. */
    fun bond(state: Int) {
        shadowOf(device).setBondState(state)
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state))
    }

    /** The light drops the link, as when it goes out of range. */
    fun disconnect() {
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_DISCONNECTED, device)
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
    }

    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val service = BluetoothGattService(Gatt.SERVICE_DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(Gatt.CHARACTERISTIC_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        service.addCharacteristic(readCharacteristic)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(readCharacteristic)
        val app = shadowOf(gatt).gattCallback
        var linkDown = false
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                // A link that is down reports it once, whatever the app calls on the gatt after.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (linkDown) return
                    linkDown = true
                }
                app.onConnectionStateChange(g, status, newState)
            }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorRead(g, d, status)
            @Suppress("DEPRECATION")
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(g, c, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val text = String(c.value, Charsets.US_ASCII)
                received.add(text)
                if (stuck) return
                // The reply is notified before the write completes, one at a time, so the app's
                // next request cannot overtake it.
                synchronized(this@StandInLight) {
                    answer(text)?.let {
                        @Suppress("DEPRECATION")
                        readCharacteristic.value = it.toByteArray(Charsets.US_ASCII)
                        @Suppress("DEPRECATION")
                        app.onCharacteristicChanged(g, readCharacteristic)
                    }
                }
                app.onCharacteristicWrite(g, c, status)
                completed++
            }
        })
        // The link comes up a moment later, on the main looper, as a real connection would.
        android.os.Handler(Looper.getMainLooper()).post {
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
            shadowOf(gatt).notifyConnection(address)
        }
    }

    /** The reply text to one request, from the light's state; null for a text it does not know. */
    fun answer(text: String): String? {
        val method = text.take(3)
        val data = text.drop(3)
        return method + when (method) {
            "001" -> name
            "002" -> data.also { name = it }
            "003" -> battery
            "004" -> activeProgram
            "005" -> data.also { activeProgram = it[0] }
            "006" -> productCode
            "010" -> data + flashModes[data[0]]
            "011" -> data.also { flashModes[data[0]] = data[1].digitToInt() }
            "015" -> data + runTimes[data]
            "016" -> data.also { runTimes[data.take(2)] = data.drop(2) }
            "020" -> remoteFunctionOption
            "021" -> data.also { remoteFunctionOption = it.toInt() }
            "030" -> data.also { isOn = true }
            "031" -> data.also { isOn = false }
            else -> return null
        }
    }
}
