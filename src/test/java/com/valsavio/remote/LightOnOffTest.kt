/*
 * Checks the light toggle on a bonded light's screen. One tap sends a command that turns the light
 * on and checks the button; a second tap sends the command that turns it off. After a disconnect,
 * a tap only shows a snackbar. The message count taken before that last tap proves that nothing
 * more reached the light.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.widget.TextView
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import com.valsavio.remote.ui.views.CheckableImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LightOnOffTest {
    @Test
    fun toggleTurnsLightOnThenOffAndSendsNothingWhileDisconnected() {
        val light = StandInLight("00:11:22:33:44:88", "Porch")
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        val device = Host.found(light)
        // Unlike the other screen tests, show is given the BluetoothDevice here rather than the
        // registered Device.
        val activity = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, light.device) }
        Host.waitFor("the screen's refresh") { light.completed >= 26 }
        val toggle = activity.findViewById<CheckableImageButton>(R.id.device_toggle_light_button)
        toggle.performClick()
        Host.waitFor("light on") { light.isOn }
        assertEquals("0301", light.received.last())
        assertTrue(toggle.checked)
        toggle.performClick()
        Host.waitFor("light off") { light.received.last() == "031" }
        // Both must be false: the light reports off and the button is unchecked.
        assertFalse(light.isOn || toggle.checked)
        light.disconnect()
        Host.waitFor("disconnected") { !device.isConnected }
        val sent = light.received.size
        toggle.performClick()
        Host.waitFor("snackbar") {
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "The light is not connected"
        }
        assertEquals(sent, light.received.size)
    }
}
