/*
 * Fixed tables for the standard programs with codes '3' through '8': the program list, which codes
 * use reflex on which product, lookup by code, and run time per product, mode and code. Every
 * answer comes from a when over constants, so there is no state beyond the lazily built list. Any
 * product other than the three covered yields null run time and no reflex.
 */
package com.valsavio.remote.programs

import com.valsavio.remote.bluetooth.Device

/*
    Data structure for Standard programs
 */
object StandardPrograms {
    /**
     * Built once on first access, so find always searches the same six instances.
     */
    val all: List<Program> by lazy {
        listOf(
            Program('3'),
            Program('4'),
            Program('5'),
            Program('6'),
            Program('7'),
            Program('8')
        )
    }

    /**
     * Reflex applies only to codes '3' and '4', and only on the two reflex products; for example,
     * '5' on MAXXD_REFLEX_SYNC_2018 gives false, and any code on DIABLO_SYNC_2018 gives false.
     */
    fun isReflexEnabled(programCode: Char, product: Device.Product): Boolean {
        return when (product) {
            Device.Product.MAXXD_REFLEX_SYNC_2018, Device.Product.SIXP_REFLEX_SYNC_2018 ->
                // only programs 3 and 4 use reflex on reflex products
                programCode == '3' || programCode == '4'
            else ->
                false
        }
    }

    /**
     * A null code matches nothing, so the result is null, as it is for any code outside '3'..'8'.
     */
    fun find(code: Char?): Program? {
        return all.firstOrNull { program -> code != null && program.code == code }
    }

    /**
     * Run time for a program, in minutes.
     *
     * A value of -1 means SOS mode, a value of 0 means the product doesn't have this program for
     * that mode.
     */
    fun runTimeForProgramMode(program: Char, product: Device.Product, mode: Int): Int? {
        // Null means the product, mode or code is outside the tables, 0 means the product has no
        // such program in that mode, and -1 means SOS. For example, DIABLO_SYNC_2018 with
        // MODE_MEDIUM and '8' gives 24 * 60 = 1440 minutes.
        return when (product) {
            Device.Product.DIABLO_SYNC_2018 -> {
                when (mode) {
                    Program.MODE_HIGH -> {
                        when (program) {
                            '3' -> 45
                            '4' -> 120
                            '5' -> 180
                            '6' -> 45
                            '7' -> 120
                            '8' -> 10 * 60
                            else -> null
                        }
                    }
                    Program.MODE_MEDIUM -> {
                        when (program) {
                            '3' -> 2 * 60
                            '4' -> 6 * 60
                            '5' -> 10 * 60
                            '6' -> 0 // -
                            '7' -> 0 // -
                            '8' -> 24 * 60
                            else -> null
                        }
                    }
                    // On DIABLO_SYNC_2018 in low mode, program '8' returns RUNTIME_SOS (-1) rather
                    // than minutes, so a caller doing arithmetic on the result has to handle -1
                    // first.
                    Program.MODE_LOW -> {
                        when (program) {
                            '3' -> 4 * 60
                            '4' -> 12 * 60
                            '5' -> 24 * 60
                            '6' -> 2 * 60
                            '7' -> 6 * 60
                            '8' -> Program.RUNTIME_SOS
                            else -> null
                        }
                    }
                    else -> null
                }
            }
            // Both reflex products share one table; the inner return when exits the function
            // directly with the same value the outer when would yield.
            Device.Product.MAXXD_REFLEX_SYNC_2018, Device.Product.SIXP_REFLEX_SYNC_2018 -> {
                when (mode) {
                    Program.MODE_HIGH -> {
                        return when (program) {
                            '3' -> 3 * 60
                            '4' -> 6 * 60
                            '5' -> 120
                            '6' -> 3 * 60
                            '7' -> 2 * 60
                            '8' -> 3 * 60
                            else -> null
                        }
                    }
                    Program.MODE_MEDIUM -> {
                        // In medium mode on reflex products only '5' and '6' have run times; for
                        // example, '6' gives 10 * 60 = 600 minutes, and the rest give 0.
                        return when (program) {
                            '3' -> 0 // -
                            '4' -> 0 // -
                            '5' -> 6 * 60
                            '6' -> 10 * 60
                            '7' -> 0 // -
                            '8' -> 0 // -
                            else -> null
                        }
                    }
                    Program.MODE_LOW -> {
                        return when (program) {
                            '3' -> 12 * 60
                            '4' -> 18 * 60
                            '5' -> 12 * 60
                            '6' -> 24 * 60
                            '7' -> 6 * 60
                            '8' -> 10 * 60
                            else -> null
                        }
                    }
                    else -> null
                }
            }
            else -> null
        }
    }
}
