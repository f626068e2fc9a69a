/*
 * Covers pairing from the screen of a light that is not bonded. The screen shows a dialog tagged
 * pairToDeviceDialog, and pressing Pair starts bonding. pressPair brings a test to the point where
 * bonding is under way and the dialog is still added. Each test then drives the light's bond state
 * to bonded or none, or recreates the screen, and checks the dialog and whatever screen follows.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.platform.app.InstrumentationRegistry
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairTest {
    /** Opens the screen of a visible, unbonded light, presses Pair in its dialog; the system starts bonding. */
    private fun pressPair(light: StandInLight): Pair<DeviceActivity, DialogFragment> {
        // Lets createBond succeed on the shadow device, so that pressing Pair can start bonding.
        shadowOf(light.device).setCreatedBond(true)
        // The light is not marked bonded, which is why the screen shows the pair dialog.
        val activity = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, Host.found(light)) }
        Host.waitFor("pair dialog") { activity.supportFragmentManager.findFragmentByTag("pairToDeviceDialog") != null }
        val fragment = activity.supportFragmentManager.findFragmentByTag("pairToDeviceDialog") as DialogFragment
        val dialog = fragment.dialog as AlertDialog
        assertEquals("Do you want to pair with Porch?", dialog.findViewById<TextView>(R.id.dialog_bond_message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The light reports bonding, as the system would once bonding starts.
        light.bond(BluetoothDevice.BOND_BONDING)
        // The condition is always true, so this only idles the main looper once and delivers the
        // bond-state change before the check below.
        Host.waitFor("bonding under way") { true }
        assertTrue("the dialog waits while bonding", fragment.isAdded)
        return activity to fragment
    }

    @Test
    fun bondedOpensTheLightScreen() {
        val light = StandInLight("00:11:22:33:44:CC", "Porch")
        val (activity, fragment) = pressPair(light)
        light.bond(BluetoothDevice.BOND_BONDED)
        Host.waitFor("dialog closed") { !fragment.isAdded }
        // Closing the dialog started the next screen, which is built from the intent the first
        // screen recorded.
        val next = Robolectric.buildActivity(DeviceActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertFalse(next.isFinishing)
        // A filled battery field shows that the new screen has read the light's state.
        Host.waitFor("light screen") { next.findViewById<TextView>(R.id.device_battery_percentage).text.toString() == "80%" }
        assertNull(next.supportFragmentManager.findFragmentByTag("pairToDeviceDialog"))
    }

    @Test
    fun theDialogIsRebuiltWithItsLightAfterARotation() {
        val light = StandInLight("00:11:22:33:44:EE", "Porch")
        val activity = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, Host.found(light)) }
        Host.waitFor("pair dialog") { activity.supportFragmentManager.findFragmentByTag("pairToDeviceDialog") != null }
        // recreate destroys and rebuilds the activity, so the dialog is restored from saved state
        // and must find its light again.
        activity.recreate()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you want to pair with Porch?", dialog.findViewById<TextView>(R.id.dialog_bond_message)!!.text.toString())
    }

    @Test
    fun failedBondToastsEvenAfterTheScreenSavedItsState() {
        val light = StandInLight("00:11:22:33:44:DD", "Porch")
        val (activity, fragment) = pressPair(light)
        // State is saved before the failure arrives. The dialog must still close and the toast
        // must still show after that point.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, Bundle())
        light.bond(BluetoothDevice.BOND_NONE)
        Host.waitFor("dialog closed") { !fragment.isAdded }
        assertEquals("Pairing failed, please try again", ShadowToast.getTextOfLatestToast())
        // A failed bond starts no further screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
