/*
 * Asks for one user program's flash mode by appending the program character to the method ID; the
 * reply carries a program code followed by one mode digit.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.GetUserProgramFlashModeResponse
import com.valsavio.remote.programs.UserProgram

class GetUserProgramFlashMode(val program: Char? = null) : Request() {

    override val methodId: String = METHOD_ID

    override fun value(): String {
        // Instances built without arguments can parse replies but cannot be sent.
        if (program == null) {
            throw IllegalArgumentException("Not all parameters set")
        }
        return "$methodId$program"
    }

    override fun parseResponse(payload: String): GetUserProgramFlashModeResponse {
        val data = payload.substring(3)
        val retrievedProgram = UserProgram.parseCode(data[0])
        // Only one digit is read, so "010A3" gives mode 3.
        val flashMode = data[1].toString().toInt()
        return GetUserProgramFlashModeResponse(retrievedProgram, flashMode)
    }

    companion object {
        val METHOD_ID = "010"
    }
}
