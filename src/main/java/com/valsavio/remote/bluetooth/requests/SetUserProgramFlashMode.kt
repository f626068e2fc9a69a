/*
 * Builds a command that sets a user program's flash mode as the method ID, one program character
 * and one mode digit, and splits a response using the same layout.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.SetUserProgramFlashModeResponse

class SetUserProgramFlashMode(val program: Char? = null, val mode: Int? = null) : Request() {
    init {
        // Only a supplied mode is range-checked here; missing values fail later, in value().
        if (mode != null && mode !in (0..2)) {
            throw IllegalArgumentException("Invalid mode = $mode")
        }
    }

    override val methodId = METHOD_ID

    override fun value(): String {
        program ?: throw java.lang.IllegalArgumentException("Not all parameters set")
        mode ?: throw java.lang.IllegalArgumentException("Not all parameters set")
        return methodId + program + mode
    }

    override fun parseResponse(payload: String): SetUserProgramFlashModeResponse {
        // Nothing is trimmed, so the program must follow the prefix directly: "011A2" gives 'A'
        // and mode 2.
        val value = payload.substring(methodId.length)
        val program = value[0]
        val mode = value[1].toString().toInt()

        return SetUserProgramFlashModeResponse(program, mode)
    }

    companion object {
        val METHOD_ID = "011"
    }
}
