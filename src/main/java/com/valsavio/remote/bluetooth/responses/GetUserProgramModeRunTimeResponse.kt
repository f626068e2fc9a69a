/*
 * Data-class run-time reply; equality and copy cover code, mode, minutes and reflexEnabled
 * together.
 */
package com.valsavio.remote.bluetooth.responses

data class GetUserProgramModeRunTimeResponse(
        override val code: Char,
        override val mode: Int,
        override val minutes: Int,
        override val reflexEnabled: Boolean
) : UserProgramModeRunTimeResponse(code, mode, minutes, reflexEnabled)
