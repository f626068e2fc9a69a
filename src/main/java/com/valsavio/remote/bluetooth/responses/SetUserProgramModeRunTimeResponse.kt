/*
 * Data-class run-time reply for the set path; code, mode, minutes and reflexEnabled drive
 * equality.
 */
package com.valsavio.remote.bluetooth.responses

data class SetUserProgramModeRunTimeResponse(
        override val code: Char,
        override val mode: Int,
        override val minutes: Int,
        override val reflexEnabled: Boolean
) : UserProgramModeRunTimeResponse(code, mode, minutes, reflexEnabled)
