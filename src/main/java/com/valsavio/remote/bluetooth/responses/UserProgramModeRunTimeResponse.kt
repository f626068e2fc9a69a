/*
 * Sealed run-time base that holds code, mode, minutes and reflexEnabled, with no method id.
 */
package com.valsavio.remote.bluetooth.responses

sealed class UserProgramModeRunTimeResponse(
        open val code: Char,
        open val mode: Int,
        open val minutes: Int,
        open val reflexEnabled: Boolean
) : Response<Any>()
