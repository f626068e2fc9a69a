/*
 * Checks the device screen's program radios on one bonded light. Choosing a program sends a
 * request, moves that program to the top and checks its radio. Once the light disconnects, a
 * second choice sends nothing, shows a snackbar and leaves the order alone. The light's received
 * list records what reached it.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActiveProgramTest {
    @Test
    fun radioSetsActiveProgramAndIsBlockedWhileDisconnected() {
        val light = StandInLight("00:11:22:33:44:AA", "Porch")
        // The device is bonded before Host.found and the screen see it.
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        val device = Host.found(light)
        val activity = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, device) }
        Host.waitFor("the screen's refresh") { light.completed >= 26 }
        // Each device update rebuilds the list, and a row rebuilt under the finger drops its click:
        // the last updates of the refresh are let in first.
        Thread.sleep(300)
        Host.waitFor("the screen settled") { true }
        val list = activity.findViewById<RecyclerView>(R.id.device_available_programs_list)
        // Measured and laid out by hand on each call, over a tall 3000 px area, so the list
        // creates its rows for the current data.
        fun rows(): List<View> { list.measure(0, 0); list.layout(0, 0, 1000, 3000); return (0 until list.childCount).map { list.getChildAt(it) } }
        fun name(row: View) = row.findViewById<TextView>(R.id.program_name).text.toString()
        tap(rows().first { name(it) == "User PGM 2" }.findViewById(R.id.program_sync_switch))
        Host.waitFor("active program sent") { light.received.contains("0052") }
        Host.waitFor("program moved to the top") { name(rows()[0]) == "User PGM 2" }
        assertTrue(rows()[0].findViewById<RadioButton>(R.id.program_sync_switch).isChecked)
        light.disconnect()
        Host.waitFor("disconnected") { !device.isConnected }
        // The count before the second tap; an equal count afterwards proves no request was sent.
        val sent = light.received.size
        tap(rows().first { name(it) == "User PGM 1" }.findViewById(R.id.program_sync_switch))
        Host.waitFor("snackbar") {
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "Connect to the light to change its active program"
        }
        assertEquals(sent, light.received.size)
        assertEquals("User PGM 2", name(rows()[0]))
    }

    private fun tap(view: View) {
        // A real down and up, 50 ms apart, at a point inside the view, so the view's own touch
        // handling decides the click.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }
}
