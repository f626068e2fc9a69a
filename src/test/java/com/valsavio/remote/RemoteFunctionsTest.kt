/*
 * Checks the remote functions screen reached from a light's screen. It opens with the light's
 * current option checked, and each tab shows a subset of the five option buttons. A choice goes to
 * the light only after the snackbar's action is pressed. The final asserts check the message the
 * light received and the option it holds afterwards.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import com.valsavio.remote.ui.activities.DeviceRemoteFunctionsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RemoteFunctionsTest {
    @Test
    fun optionsShownAndUpdateSentAfterConfirming() {
        // Option 5 starts as the light's setting, which the screen must show as checked.
        val light = StandInLight("00:11:22:33:44:09", "Garage").apply { remoteFunctionOption = 5 }
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        val device = Host.found(light)
        val screen = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, device) }
        screen.findViewById<View>(R.id.device_remote_functions_button).performClick()
        // Built from the intent that the light screen recorded after the button tap.
        val a = Robolectric.buildActivity(DeviceRemoteFunctionsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        Host.waitFor("option 5 checked") { a.findViewById<RadioGroup>(R.id.device_remote_function_options_container).checkedRadioButtonId == R.id.device_remote_function_option_5 }
        val ids = listOf(R.id.device_remote_function_option_1, R.id.device_remote_function_option_2, R.id.device_remote_function_option_3,
                R.id.device_remote_function_option_4, R.id.device_remote_function_option_5)
        // Returns the labels of the option buttons now visible, in id order, so the result
        // reflects whichever tab is selected.
        fun shown() = ids.filter { a.findViewById<View>(it).visibility == View.VISIBLE }.map { a.findViewById<TextView>(it).text.toString() }
        // The first tab shows options 3 to 5, and the second shows options 1 and 2.
        assertEquals(listOf("Option 3", "Option 4", "Option 5"), shown())
        a.findViewById<TabLayout>(R.id.device_remote_functions_tabs).getTabAt(1)!!.select()
        assertEquals(listOf("Option 1", "Option 2"), shown())
        // Picking an option only stages it, and a snackbar then asks for confirmation.
        a.findViewById<RadioButton>(R.id.device_remote_function_option_1).performClick()
        Host.waitFor("snackbar") { a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Update pending", a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // Pressing the snackbar's action sends the update, and the toast confirms it.
        a.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        Host.waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Updated remote function" }
        // Filtering by prefix ignores any other messages sent after the update.
        assertEquals("0211", light.received.last { it.startsWith("021") })
        assertEquals(1, light.remoteFunctionOption)
    }
}
