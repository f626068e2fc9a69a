/*
 * Opens UserProgramActivity for a light with product code 3 and works its three mode rows, whose
 * pickers and lumens follow the product's lumens tables. A picker fling and the reflex and enable
 * switches change the rows locally. The flash choice then raises an Update pending snackbar, whose
 * action sends the changes. Replies from the light rebind the rows, and a row header opens and
 * closes its panel.
 */
package com.valsavio.remote

import android.view.View
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.UserProgramActivity
import com.nex3z.togglebuttongroup.button.MarkerButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserProgramTest {
    /**
     * Child 0 is skipped; children 1 to 3 are the High, Medium and Low rows, which with it make
     * the adapter's count of four.
     */
    private fun modeRows(list: RecyclerView) = list.run { measure(0, 0); layout(0, 0, 1000, 6000); (1..3).map { getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.hours() = findViewById<NumberPicker>(R.id.program_mode_item_duration_hours)
    private fun View.minutes() = findViewById<NumberPicker>(R.id.program_mode_item_duration_minutes)
    /**
     * displayedValues can hold more entries than the range in use, so only indices minValue to
     * maxValue are what the picker shows.
     */
    private fun NumberPicker.shown() = displayedValues.slice(minValue..maxValue)
    /** What a fling on the picker ends with: the value set and the listener told. */
    private fun NumberPicker.fling(index: Int) = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(this, index, true)

    /** Finds the light, opens the program's screen and waits for its three mode rows. */
    private fun open(light: StandInLight, program: Char): UserProgramActivity {
        val device = Host.found(light)
        val a = Host.open(UserProgramActivity::class.java) { UserProgramActivity.show(it, device, program) }
        Host.waitFor("modes") { a.findViewById<RecyclerView>(R.id.user_program_modes_recycler).adapter!!.itemCount == 4 }
        return a
    }

    @Test
    fun modesBoundedByLumensTableAndUpdateSendsChanges() {
        // MaXx-D: maxxd.json spans 60..1440 min (2000..95 lm), maxxd_reflex.json 180..1440 min (1000..125 lm).
        val light = StandInLight("00:11:22:33:44:13", "Porch", productCode = 3)
        // Mode 1 of program 1 holds 120 minutes with the C flag, that is reflex off; once reflex
        // is switched on it is raised to 180.
        light.runTimes["11"] = "0120C"
        val a = open(light, '1')
        val list = a.findViewById<RecyclerView>(R.id.user_program_modes_recycler)
        val (high, medium, low) = modeRows(list)
        assertEquals(listOf("High", "Medium", "Low"), listOf(high, medium, low).map { it.text(R.id.program_mode_item_name) })
        assertEquals("1h 0m 2000", medium.text(R.id.program_mode_item_burn_time) + " " + medium.text(R.id.program_mode_item_lumens))
        // Medium's 60 minutes is the table's minimum, so its hours run from 1 to 24 and the picker
        // sits on 1.
        assertEquals((1..24).map { "$it" }, medium.hours().shown())
        assertEquals("1", medium.hours().displayedValues[medium.hours().value])
        assertEquals(listOf("00", "10", "20", "30", "40", "50"), medium.minutes().shown())
        // Index 23 is the entry "24": at 1440 minutes, the table's maximum, only 00 is left for
        // minutes and lumens fall to 95.
        medium.hours().fling(23)
        assertEquals(listOf("00"), medium.minutes().shown())
        assertEquals("24h 0m 95", medium.text(R.id.program_mode_item_burn_time) + " " + medium.text(R.id.program_mode_item_lumens))
        // Turning reflex on moves High to the reflex table, whose 180-minute minimum lifts its 120
        // minutes to 3h at 1000 lumens and starts its hours at 3.
        high.findViewById<Switch>(R.id.program_mode_item_reflex_switch).performClick()
        assertEquals("3h 0m 1000", high.text(R.id.program_mode_item_burn_time) + " " + high.text(R.id.program_mode_item_lumens))
        assertEquals((3..24).map { "$it" } to "3", high.hours().shown() to high.hours().run { displayedValues[value] })
        low.findViewById<Switch>(R.id.program_mode_item_enable_switch).performClick()
        assertEquals(View.INVISIBLE, low.findViewById<View>(R.id.program_mode_item_burn_time).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.user_program_flash_daybright).visibility)
        assertEquals("On", a.findViewById<MarkerButton>(R.id.user_program_flash_normal).text.toString())
        a.findViewById<View>(R.id.user_program_flash_normal).performClick()
        val snackbar = { a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        Host.waitFor("snackbar") { snackbar() != null }
        assertEquals("Update pending", snackbar()!!.text.toString())
        a.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals("Updated program", ShadowToast.getTextOfLatestToast())
        // Flash mode 1 for program 1, then program 1's modes as 180 minutes with reflex, 1440
        // without, and 0 for the disabled Low, in that order.
        val sent = listOf("01111", "016110180R", "016121440C", "016130000C")
        Host.waitFor("updates sent") { light.received.containsAll(sent) && light.runTimes["13"] == "0000C" }
        // Keeping only set requests of flash mode and run time drops the reads, so this also
        // proves the order and that no other such request went out.
        assertEquals(sent, light.received.filter { it.length > 3 && (it.startsWith("011") || it.startsWith("016")) })
        // Rebound from the light's replies: with reflex, high's hours start at maxxd_reflex.json's 180 min.
        Host.waitFor("rows rebound") { modeRows(list)[0].hours().shown() == (3..24).map { "$it" } }
        assertEquals("3", modeRows(list)[0].hours().run { displayedValues[value] })
        val header = modeRows(list)[1].findViewById<View>(R.id.program_mode_item_header)
        val panel = modeRows(list)[1].findViewById<View>(R.id.program_mode_item_panel)
        // Each header click toggles the panel, which starts out gone.
        header.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        header.performClick()
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun aDisabledReflexModeOpensDisabled() {
        val light = StandInLight("00:11:22:33:44:15", "Shed", productCode = 3)
        // Mode 3 of program 2 holds zero minutes with reflex on, so it opens with reflex checked
        // and its burn time hidden, as a disabled mode.
        light.runTimes["23"] = "0000R"
        val low = modeRows(open(light, '2').findViewById(R.id.user_program_modes_recycler))[2]
        assertTrue(low.findViewById<Switch>(R.id.program_mode_item_reflex_switch).isChecked)
        assertEquals(View.INVISIBLE, low.findViewById<View>(R.id.program_mode_item_burn_time).visibility)
    }
}
