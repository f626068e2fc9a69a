/*
 * A program is identified by a one-character code; its default name is built from that code, and
 * it holds the SOS and mode constants.
 */
package com.valsavio.remote.programs

open class Program(val code: Char) {
    open val name: String get() {
        return "PGM $code"
    }

    companion object {
        // special run time indicating SOS mode
        const val RUNTIME_SOS = -1

        const val MODE_HIGH = 1
        const val MODE_MEDIUM = 2
        const val MODE_LOW = 3
    }
}
