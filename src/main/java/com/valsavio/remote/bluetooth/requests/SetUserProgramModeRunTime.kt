/*
 * Encodes a user program mode's run time as a fixed-width command: method ID, program character,
 * mode digit 1 to 3, four-digit minutes and a reflex flag letter. The companion from() copies
 * these fields from a UserProgramMode, and parseResponse reads the same layout back by fixed
 * character positions.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.SetUserProgramModeRunTimeResponse
import com.valsavio.remote.programs.UserProgramMode

import timber.log.Timber

class SetUserProgramModeRunTime(
        val program: Char? = null,
        val mode: Int? = null,
        val minutes: Int? = null,
        val reflexEnabled: Boolean? = null
) : Request() {
    init {
        if (mode != null && mode !in (1..3)) {
            throw IllegalArgumentException("Invalid mode = $mode")
        }
    }

    override val methodId = METHOD_ID

    override fun value(): String {
        program ?: throw java.lang.IllegalArgumentException("Not all parameters set")
        minutes ?: throw java.lang.IllegalArgumentException("Not all parameters set")
        reflexEnabled ?: throw java.lang.IllegalArgumentException("Not all parameters set")
        mode ?: throw java.lang.IllegalArgumentException("Not all parameters set")

        // Capped at 9999 so the value fits four digits, then zero-padded, so 45 becomes "0045".
        val runtime = minOf(9999, minutes).toString().padStart(4, '0')
        // R marks reflex enabled and C disabled; program 'B', mode 2, 45 minutes and reflex on
        // give "016B20045R".
        val enabled = if (reflexEnabled) "R" else "C"

        return methodId + program + mode + runtime + enabled
    }

    override fun parseResponse(payload: String): SetUserProgramModeRunTimeResponse {
        val value = payload.substring(methodId.length)

        Timber.i("parseResponse(): value = $value")

        val program = value[0]
        val mode = value[1].toString().toInt()
        // Characters 2 through 5 hold the minutes, and any letter other than R at index 6 reads as
        // reflex disabled.
        val minutes = value.substring(2..5).toInt()
        val enabled = value[6].toString() == "R"

        return SetUserProgramModeRunTimeResponse(program, mode, minutes, enabled)
    }

    companion object {
        const val METHOD_ID = "016"

        fun from(program: Char, userProgramMode: UserProgramMode): SetUserProgramModeRunTime {
            return SetUserProgramModeRunTime(
                    program,
                    userProgramMode.mode,
                    userProgramMode.runTime,
                    userProgramMode.reflexEnabled
            )
        }
    }
}
