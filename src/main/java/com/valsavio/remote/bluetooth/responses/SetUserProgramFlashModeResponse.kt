/*
 * Data-class flash-mode reply for the set path; two replies are equal when code and flashMode
 * match.
 */
package com.valsavio.remote.bluetooth.responses

data class SetUserProgramFlashModeResponse(override val code: Char, override val flashMode: Int) :
    UserProgramFlashModeResponse(code, flashMode)
