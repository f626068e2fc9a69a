/*
 * User programs hold a run time and reflex flag per mode, plus a flash mode. The one-argument
 * constructor seeds HIGH, MEDIUM and LOW entries at zero with reflex off. The three-argument
 * constructor runs it first, then replaces flashMode and the whole modes map.
 */
package com.valsavio.remote.programs

import timber.log.Timber

/*
    Data structure for user programs A + B
 */
open class UserProgram : Program {
    companion object {
        const val ONE = '1'
        const val TWO = '2'

        const val FLASH_MODE_OFF = 0
        const val FLASH_MODE_NORMAL = 1
        const val FLASH_MODE_DAY_BRIGHT = 2

        /**
         * Maps 'A' to '1' and 'B' to '2' and passes every other character through, so both forms
         * reach the same code.
         */
        fun parseCode(code: Char): Char {
            return when (code) {
                'A' -> ONE
                'B' -> TWO
                else -> code
            }
        }
    }

    var modes: HashMap<Int, UserProgramMode> = hashMapOf()
    var flashMode: Int = FLASH_MODE_OFF

    constructor(code: Char): super(code) {
        // default user program modes to all 3 if not set
        if (this.modes.size == 0) {
            // Each mode starts at zero run time with reflex off.
            this.modes[MODE_HIGH] = UserProgramMode(MODE_HIGH, 0, false)
            this.modes[MODE_MEDIUM] = UserProgramMode(MODE_MEDIUM, 0, false)
            this.modes[MODE_LOW] = UserProgramMode(MODE_LOW, 0, false)
        }
    }

    /**
     * The given map replaces the seeded defaults; a mode missing from it stays absent until
     * updateMode creates that entry.
     */
    constructor(code: Char, flashMode: Int, modes: HashMap<Int, UserProgramMode>) : this(code) {
        this.flashMode = flashMode
        this.modes = modes
    }

    override val name: String get() {
        return when (this.code) {
            ONE -> "User PGM 1"
            TWO -> "User PGM 2"
            else -> "User PGM ${this.code}"
        }
    }

    fun updateMode(
        mode: Int,
        runTimeMinutes: Int,
        reflexEnabled: Boolean
    ) {
        Timber.d("updateMode() called with: mode = [$mode], runTimeMinutes = [$runTimeMinutes], reflexEnabled = [$reflexEnabled]")
        // This creates the entry on first update, so the two non-null assertions below always find
        // one.
        this.modes[mode] = this.modes[mode] ?: UserProgramMode(mode)
        this.modes[mode]!!.runTime = runTimeMinutes
        this.modes[mode]!!.reflexEnabled = reflexEnabled
    }
}
