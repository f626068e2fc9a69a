/*
 * Sealed Char-valued base shared by the get and set active-program replies.
 */
package com.valsavio.remote.bluetooth.responses

sealed class ActiveProgramResponse(method: String, open val program: Char) :
    CharResponse(method, program)
