/*
 * Checks the detail screen of a standard program for two products. It checks each mode row's burn
 * time and lumens, which modes show as disabled, as SOS or as hidden, and whether the reflex
 * column appears. rows joins each mode's two text fields with a space and trims the result. A row
 * with only one field filled therefore reads as that field alone.
 */
package com.valsavio.remote

import android.view.View
import android.widget.TextView
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.light.StandInLight
import com.valsavio.remote.ui.activities.StandardProgramActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandardProgramDetailTest {
    /**
     * Each call starts a new activity, so the same Device can be opened for several programs.
     */
    private fun open(device: Device, program: Char): StandardProgramActivity {
        return Host.open(StandardProgramActivity::class.java) { StandardProgramActivity.show(it, device, program) }
    }

    /** Per mode (high, medium, low): burn time and lumens as shown. */
    private fun rows(a: StandardProgramActivity) = listOf(
            R.id.standard_program_mode_high_item_burn_time to R.id.standard_program_mode_high_item_lumens,
            R.id.standard_program_mode_medium_item_burn_time to R.id.standard_program_mode_medium_item_lumens,
            R.id.standard_program_mode_low_item_burn_time to R.id.standard_program_mode_low_item_lumens
    ).map { (t, l) -> "${a.findViewById<TextView>(t).text} ${a.findViewById<TextView>(l).text}".trim() }

    @Test
    fun modesShowBurnTimeLumensReflexDisabledAndSos() {
        // MaXx-D program 3 uses reflex: maxxd_reflex.json gives 180 min -> 1000, 720 min -> 250; medium is not offered.
        val maxxd = open(Host.found(StandInLight("00:11:22:33:44:11", "Dock", productCode = 3)), '3')
        // 180 min shows as 3h 0m and 720 min as 12h 0m. The medium row has a single filled field,
        // so it reads DISABLED alone.
        assertEquals(listOf("3h 0m 1000", "DISABLED", "12h 0m 250"), rows(maxxd))
        assertEquals(View.VISIBLE, maxxd.findViewById<View>(R.id.standard_program_mode_header_item_reflex).visibility)
        assertEquals(View.VISIBLE, maxxd.findViewById<View>(R.id.standard_program_mode_high_item_reflex).visibility)
        // The medium container is GONE, yet its text still reads DISABLED, because rows reads the
        // fields whatever their visibility.
        assertEquals(View.GONE, maxxd.findViewById<View>(R.id.standard_program_mode_medium_container).visibility)
        // Diablo program 8: diablo.json gives 600 min -> 110, 1440 min -> 45; low is SOS; no reflex.
        val boat = Host.found(StandInLight("00:11:22:33:44:12", "Boat", productCode = 1))
        val diablo = open(boat, '8')
        // On the low row, both fields read SOS.
        assertEquals(listOf("10h 0m 110", "24h 0m 45", "SOS SOS"), rows(diablo))
        assertEquals(View.GONE, diablo.findViewById<View>(R.id.standard_program_mode_header_item_reflex).visibility)
        // Diablo program 4 on high: 120 min, diablo.json -> 500.
        val two = open(boat, '4')
        // Only the high row is checked here: 120 min shows as 2h 0m.
        assertEquals("2h 0m 500", rows(two)[0])
    }
}
