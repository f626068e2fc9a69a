/*
 * Builds the set-active-program command as the method ID followed by one program character, and
 * reads the echoed program character back from a response.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.SetActiveProgramResponse

class SetActiveProgram(val program: Char? = null) : Request() {
    override val methodId = METHOD_ID

    override fun value(): String {
        program ?: throw IllegalArgumentException("Not all parameters set")
        return methodId + program
    }

    override fun parseResponse(payload: String): SetActiveProgramResponse {
        // Skips the three-character method ID prefix and any surrounding whitespace, so "005 A"
        // yields 'A'.
        val value = payload.substring(methodId.length).trim()
        val program = value[0]

        return SetActiveProgramResponse(program)
    }

    companion object {
        val METHOD_ID = "005"
    }
}
