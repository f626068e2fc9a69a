/*
 * Checks the tables that bound run times. Lumens gives lumens and burn-time limits per product and
 * reflex setting. StandardPrograms gives codes 3 to 8 with their run times and reflex flags.
 * UserProgram keeps its three modes apart, so edits stay on a clone until updateMode stores them.
 */
package com.valsavio.remote.programs

import com.valsavio.remote.bluetooth.Device.Product
import com.valsavio.remote.bluetooth.requests.SetUserProgramModeRunTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgramsTest {
    @Test
    fun lumensComeFromTheClosestBurnTimeOfTheProductsTable() {
        // Both 120 and 125 minutes give 1100, the lumens of the closest burn time in this
        // product's plain table.
        assertEquals(1100, Lumens.burnTimeLumensForProduct(Product.MAXXD_REFLEX_SYNC_2018, false, 120))
        assertEquals(1100, Lumens.burnTimeLumensForProduct(Product.MAXXD_REFLEX_SYNC_2018, false, 125))
        assertEquals(1000, Lumens.burnTimeLumensForProduct(Product.MAXXD_REFLEX_SYNC_2018, true, 180))
        // Diablo has no reflex table, so reflex reads the plain one.
        assertEquals(1100, Lumens.burnTimeLumensForProduct(Product.DIABLO_SYNC_2018, true, 45))
        // Zero minutes gives zero lumens; UNKNOWN has no table and gives null.
        assertEquals(0, Lumens.burnTimeLumensForProduct(Product.SIXP_REFLEX_SYNC_2018, false, 0))
        assertNull(Lumens.burnTimeLumensForProduct(Product.UNKNOWN, false, 60))
        assertEquals(Lumens.REFLEX_MINIMUM_RUNTIME, Lumens.minBurnTimeForProduct(Product.SIXP_REFLEX_SYNC_2018, true))
        assertEquals(30, Lumens.minBurnTimeForProduct(Product.DIABLO_SYNC_2018, false))
        assertEquals(1440, Lumens.maxBurnTimeForProduct(Product.MAXXD_REFLEX_SYNC_2018, false))
    }

    @Test
    fun standardProgramRunTimesReflexAndLookup() {
        assertEquals(listOf('3', '4', '5', '6', '7', '8'), StandardPrograms.all.map { it.code })
        assertEquals(600, StandardPrograms.runTimeForProgramMode('8', Product.DIABLO_SYNC_2018, Program.MODE_HIGH))
        // Program 8's Low mode holds the RUNTIME_SOS value rather than minutes; modes a program
        // leaves unused read 0, and UNKNOWN gives null.
        assertEquals(Program.RUNTIME_SOS, StandardPrograms.runTimeForProgramMode('8', Product.DIABLO_SYNC_2018, Program.MODE_LOW))
        assertEquals(0, StandardPrograms.runTimeForProgramMode('6', Product.DIABLO_SYNC_2018, Program.MODE_MEDIUM))
        assertEquals(0, StandardPrograms.runTimeForProgramMode('3', Product.MAXXD_REFLEX_SYNC_2018, Program.MODE_MEDIUM))
        assertNull(StandardPrograms.runTimeForProgramMode('3', Product.UNKNOWN, Program.MODE_HIGH))
        assertTrue(StandardPrograms.isReflexEnabled('4', Product.SIXP_REFLEX_SYNC_2018))
        assertFalse(StandardPrograms.isReflexEnabled('5', Product.SIXP_REFLEX_SYNC_2018))
        assertFalse(StandardPrograms.isReflexEnabled('3', Product.DIABLO_SYNC_2018))
        assertEquals("PGM 5", StandardPrograms.find('5')!!.name)
        assertNull(StandardPrograms.find(StandardProgramPlaceholder().code))
    }

    @Test
    fun userProgramEditsKeepTheirModesApart() {
        val program = UserProgram(UserProgram.TWO)
        assertEquals("User PGM 2", program.name)
        assertEquals(listOf(1, 2, 3), program.modes.keys.sorted())

        // Edits go to a clone, so the stored mode 2 keeps its 0 minutes.
        val edited = program.modes[2]!!.clone()
        edited.runTime = 135
        edited.reflexEnabled = true
        assertEquals(0, program.modes[2]!!.runTime)
        // 135 minutes splits into 2 hours and 15 minutes, and a further clone carries the edit
        // over.
        assertEquals(2, edited.clone().runTimeHoursPart)
        assertEquals(15, edited.clone().runTimeMinutesPart)
        // Built from the program code and the edited mode: program 2, mode 2, 0135 minutes, R.
        assertEquals("016220135R", SetUserProgramModeRunTime.from(program.code, edited).value())

        // updateMode replaces the stored mode, which now equals a freshly built UserProgramMode(2,
        // 90, false).
        program.updateMode(2, 90, false)
        assertEquals(UserProgramMode(2, 90, false), program.modes[2])
        assertEquals(UserProgram.ONE, UserProgram.parseCode('A'))
    }
}
