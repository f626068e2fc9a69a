/*
 * Drives a bonded light's program screens on Robolectric. The device screen's list fills to four
 * rows, and the row named STANDARD PROGRAMS starts the standard-programs screen. That screen lists
 * PGM 3 to PGM 8. A row's radio button sends a set-active-program request and leaves only that row
 * checked. Tapping the row itself starts the detail screen, with the light's address and the
 * program's code as extras.
 */
package com.valsavio.remote

import android.bluetooth.BluetoothDevice
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.DeviceActivity
import com.valsavio.remote.ui.activities.DeviceStandardProgramsActivity
import com.valsavio.remote.ui.activities.StandardProgramActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StandardProgramsListTest {
    /**
     * Measures and lays out the list in a 1000 by 4000 box so RecyclerView creates its row views;
     * before a layout pass childCount stays zero.
     */
    private fun rows(list: RecyclerView) = list.run { measure(0, 0); layout(0, 0, 1000, 4000); (0 until childCount).map { getChildAt(it) } }
    private fun name(row: android.view.View) = row.findViewById<TextView>(R.id.program_name).text.toString()

    @Test
    fun placeholderListsProgramsSetsActiveAndOpensDetail() {
        val light = StandInLight("00:11:22:33:44:10", "Shed")
        shadowOf(light.device).setBondState(BluetoothDevice.BOND_BONDED)
        val device = Host.found(light)
        val screen = Host.open(DeviceActivity::class.java) { DeviceActivity.show(it, device) }
        Host.waitFor { screen.findViewById<RecyclerView>(R.id.device_available_programs_list).adapter!!.itemCount == 4 }
        rows(screen.findViewById(R.id.device_available_programs_list)).last { name(it) == "STANDARD PROGRAMS" }.performClick()
        val a = Robolectric.buildActivity(DeviceStandardProgramsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.device_standard_programs_list)
        assertEquals((3..8).map { "PGM $it" }, rows(list).map { name(it) })
        rows(list)[2].findViewById<RadioButton>(R.id.program_sync_switch).performClick()
        Host.waitFor("program 5 active") { light.activeProgram == '5' && rows(list)[2].findViewById<RadioButton>(R.id.program_sync_switch).isChecked }
        // Row index 2 is PGM 5, so the request text is 0055, the same text SetActiveProgram('5')
        // builds in RequestsTest.
        assertEquals("0055", light.received.last { it.startsWith("005") })
        assertEquals(listOf(false, false, true, false, false, false), rows(list).map { it.findViewById<RadioButton>(R.id.program_sync_switch).isChecked })
        rows(list)[3].performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(StandardProgramActivity::class.java.name, detail.component!!.className)
        assertEquals(light.address, detail.getStringExtra(StandardProgramActivity.EXTRA_DEVICE))
        // 'Z' is only the fallback for a missing extra, so a pass means the extra was '6', the
        // program of the fourth row.
        assertEquals('6', detail.getCharExtra(StandardProgramActivity.EXTRA_PROGRAM, 'Z'))
    }
}
