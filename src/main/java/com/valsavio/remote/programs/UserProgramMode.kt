/*
 * One mode of a user program, with its run time in minutes exposed as hours and minutes parts, a
 * Duration, a display name and a colour resource. Unknown modes fall back to "Unknown" and the
 * high colour.
 */
package com.valsavio.remote.programs

import com.valsavio.remote.R
import kotlin.math.floor
import org.threeten.bp.Duration

data class UserProgramMode(val mode: Int, var runTime: Int = 0, var reflexEnabled: Boolean = false) : Cloneable {
    /**
     * Computed from the current runTime on each read.
     */
    val runTimeHoursPart: Int get() = if (runTime > 0) floor(runTime / 60.0).toInt() else 0
    /**
     * The remainder is taken over whole hours; for example, 135 gives hours 2 and 135 % 120 = 15.
     * Under an hour it returns runTime as is, so 45 gives 45 and a negative value passes through
     * unchanged.
     */
    val runTimeMinutesPart: Int get() = if (runTime > 0 && runTimeHoursPart > 0) runTime % (runTimeHoursPart * 60) else runTime

    val name: String get() {
        return when (mode) {
            Program.MODE_HIGH -> "High"
            Program.MODE_MEDIUM -> "Medium"
            Program.MODE_LOW -> "Low"
            else -> "Unknown"
        }
    }

    val colourResId: Int get() {
        return when (mode) {
            Program.MODE_HIGH -> R.color.program_mode_high
            Program.MODE_MEDIUM -> R.color.program_mode_medium
            Program.MODE_LOW -> R.color.program_mode_low
            else -> R.color.program_mode_high
        }
    }

    val runTimeDuration: Duration get() {
        return Duration.ofMinutes(runTime.toLong())
    }

    /**
     * Builds a fresh instance with the same mode, runTime and reflex setting.
     */
    public override fun clone(): UserProgramMode {
        // Built through the constructor, so the copy's mutable fields change independently of the
        // original's.
        return UserProgramMode(this.mode, this.runTime, this.reflexEnabled)
    }
}
