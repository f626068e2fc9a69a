/*
 * Data-class flash-mode reply whose equality compares code and flashMode; no method id is
 * attached.
 */
package com.valsavio.remote.bluetooth.responses

data class GetUserProgramFlashModeResponse(override val code: Char, override val flashMode: Int) :
    UserProgramFlashModeResponse(code, flashMode)
