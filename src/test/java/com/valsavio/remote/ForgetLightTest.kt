/*
 * Checks the forget action on a light's screen. While the light is connected, forgetting only
 * shows a snackbar, and the stored record and the registry entry stay as they were. Once the light
 * disconnects, confirming the dialog closes the screen and the Device, and removes the light from
 * storage and from the registry. The same toolbar menu and the same stored() count serve both
 * halves, so before and after compare one state.
 */
package com.valsavio.remote

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.valsavio.remote.bluetooth.DeviceRegistry
import com.valsavio.remote.db.PersistedDevice
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgetLightTest {
    @Test
    fun forgetIsRefusedWhileConnectedElseRemovesTheLight() {
        val light = StandInLight("00:11:22:33:44:BB", "Porch")
        // Marked bonded so that the screen opens as a light screen rather than offering to pair.
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        val device = Host.found(light)
        val activity = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, device) }
        Host.waitFor("the screen's refresh") { light.completed >= 26 }
        val menu = activity.findViewById<Toolbar>(R.id.app_toolbar).menu
        // Counts the Realm rows whose id is the light's address. use closes that Realm after each
        // count, so the helper can be called again after the screen has acted.
        fun stored() = App.realm().use { it.where(PersistedDevice::class.java).equalTo("id", light.address).count() }
        menu.performIdentifierAction(R.id.action_device_forget, 0)
        Host.waitFor("snackbar") {
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "You can't forget a device whilst it is connected"
        }
        // Refusing must not even show the confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1L, stored())
        // An identity check: the registry still holds the very same Device object, not an equal
        // copy.
        assertTrue(DeviceRegistry.find(light.address) === device)
        light.disconnect()
        Host.waitFor("disconnected") { !device.isConnected }
        menu.performIdentifierAction(R.id.action_device_forget, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor("screen closed") { activity.isFinishing }
        assertTrue(device.isClosed)
        assertEquals(0L, stored())
        assertNull(DeviceRegistry.find(light.address))
    }
}
