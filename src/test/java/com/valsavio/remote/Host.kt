/*
 * Drives the Robolectric environment around the app. It turns on the shadow Bluetooth adapter,
 * grants location, registers a light and waits for its reads, and starts screens from the intents
 * that the app's own show helpers build. Every wait goes through waitFor, which alternates idling
 * the main looper with short sleeps. That way, callbacks that background GATT threads queue on the
 * main thread get to run between checks.
 */
package com.valsavio.remote

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.light.StandInLight
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** What the host (the phone) does around the app in the tests: Bluetooth on, location granted, time passing. */
object Host {
    /**
     * Read anew on each access from Robolectric's current application and cast to App.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    fun bluetoothOn() {
        val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        shadowOf(manager.adapter).setEnabled(true)
    }

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Runs the main looper and lets background GATT work go on until the condition holds. */
    fun waitFor(what: String = "condition", millis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            // The looper is idled before each check, so queued main-thread work runs once even
            // when the condition already holds.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still passes. With the default 15000 ms and 20 ms sleeps, that is at most about
            // 750 passes.
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // Sleeping gives background threads time to post their results to the main looper
            // before the next idle.
            Thread.sleep(20)
        }
    }

    /** The light as a scan finds it: registered, connected, and its whole state read. */
    fun found(light: StandInLight): Device {
        bluetoothOn()
        // When add returns null, the Device is looked up by address instead, so a light that is
        // already registered still yields its Device. The !! throws if neither call finds one.
        val device = DeviceRegistry.add(light.device, -50) ?: DeviceRegistry.find(light.address)!!
        // Waits until the light's completed count reaches 13 and the Device's user program '2'
        // carries the same flash mode as the light. The read must have reached the Device's
        // fields, not just the light.
        waitFor("the light's state") { light.completed >= 13 && device.userPrograms['2']?.flashMode == light.flashModes['2'] }
        return device
    }

    /** Starts the screen that a show(context, ...) call asks for, as the system would. */
    fun <T : Activity> open(screen: Class<T>, show: (Context) -> Unit): T = start(screen, show).get()

    /** As [open], keeping the controller, so that a test can pause and resume the screen. */
    fun <T : Activity> start(screen: Class<T>, show: (Context) -> Unit): ActivityController<T> {
        var intent: Intent? = null
        // The wrapper records the intent instead of starting anything. If show starts several, the
        // last one is kept.
        show(object : ContextWrapper(app) { override fun startActivity(i: Intent) { intent = i } })
        // setup() takes the activity through create, start and resume with the recorded intent.
        return Robolectric.buildActivity(screen, intent).setup()
    }
}
