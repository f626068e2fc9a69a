/*
 * Asks for the run time of one mode of one user program by sending the method ID, program
 * character and mode digit, then parses the program, mode, minutes and a flag from the reply.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.GetUserProgramModeRunTimeResponse
import com.valsavio.remote.programs.UserProgram
import timber.log.Timber

class GetUserProgramModeRunTime(
    val program: Char? = null,
    val mode: Int? = null
) : Request() {

    override val methodId: String = METHOD_ID

    init {
        // Only modes 1 to 3 are accepted, but null passes, so the class can still be built without
        // arguments for parsing.
        if (mode != null && (mode < 1 || mode > 3))
            throw IllegalArgumentException("Invalid mode = $mode")
    }

    override fun value(): String {
        if (program == null || mode == null) {
            throw IllegalArgumentException("Not all parameters set")
        }
        return "$methodId$program$mode"
    }

    override fun parseResponse(payload: String): GetUserProgramModeRunTimeResponse {
        // Data layout: program code at 0, mode digit at 1, duration at 2 to 5, flag at 6.
        val data = payload.substring(3)
        val retrievedProgram = UserProgram.parseCode(data[0])
        val mode = data[1].toString().toInt()
        // End index 6 is exclusive, so data "A20045R" yields 45 minutes; data shorter than seven
        // characters throws at the flag read.
        val duration = data.substring(2, 6).toInt()
        // Only 'R' at index 6 means activated.
        val isActivated = data[6].toString() == "R"
        Timber.i("parseResponse(): minutes = $duration")
        return GetUserProgramModeRunTimeResponse(
            code = retrievedProgram,
            mode = mode,
            minutes = duration,
            reflexEnabled = isActivated
        )
    }

    companion object {
        const val METHOD_ID = "015"
    }
}
