/*
 * Drives the debug screen against a light saved in the registry. It waits for the connection,
 * bonds and unbonds while turning the light on and off, then sends a request picked from the
 * spinner. The light's received list checks what was written and in what order.
 */
package com.valsavio.remote

import android.widget.Spinner
import android.widget.TextView
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceDebugActivity
import com.valsavio.remote.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class DebugScreenTest {
    @Test
    fun connectsBondsTogglesLightAndSendsChosenRequest() {
        Host.bluetoothOn()
        val light = StandInLight("00:11:22:33:44:14", "Deck")
        DeviceRegistry.persistDevice(Device(light.device).apply { _name = "Deck" })
        // Reloads the registry after the save, so it already knows the light when the screen
        // opens.
        DeviceRegistry.init()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        DeviceDebugActivity.show(host, light.device)
        // Opens the screen with the intent that show started from the main activity.
        val a = Robolectric.buildActivity(DeviceDebugActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        Host.waitFor("connected") { text(R.id.device_connection_status) == "Connected" && light.completed >= 13 }
        assertEquals("Not bonded", text(R.id.device_bond_status))
        // Set before the bond tap so that the bond attempt succeeds.
        shadowOf(light.device).setCreatedBond(true)
        a.findViewById<TextView>(R.id.device_bond_button).performClick()
        a.findViewById<TextView>(R.id.device_turn_light_on_button).performClick()
        Host.waitFor("light on") { light.isOn && text(R.id.device_bond_status) == "Bonded" }
        a.findViewById<TextView>(R.id.device_unbond_button).performClick()
        a.findViewById<TextView>(R.id.device_turn_light_off_button).performClick()
        Host.waitFor("light off") { !light.isOn && text(R.id.device_bond_status) == "Not bonded" }
        // Keeping only strings that start with 03 checks that exactly these two writes arrived, in
        // tap order.
        assertEquals(listOf("0301", "031"), light.received.filter { it.startsWith("03") })
        val spinner = a.findViewById<Spinner>(R.id.device_request_spinner)
        // The spinner's items are KClass objects, so the entry is found by its class's simple
        // name.
        spinner.setSelection((0 until spinner.count).first { (spinner.getItemAtPosition(it) as KClass<*>).simpleName == "GetProductRequest" })
        a.findViewById<TextView>(R.id.device_send_request_button).performClick()
        // Waits for a total of two of these; the assert below then requires this string to be the
        // last one written.
        Host.waitFor("product asked again") { light.received.count { it == "006" } == 2 }
        assertEquals("006", light.received.last())
    }
}
