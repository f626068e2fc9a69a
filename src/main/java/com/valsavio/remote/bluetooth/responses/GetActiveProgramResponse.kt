/*
 * Data-class reply that carries the program Char, tagged with the METHOD_ID of GetActiveProgram.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.GetActiveProgram

data class GetActiveProgramResponse(override val program: Char) :
    ActiveProgramResponse(GetActiveProgram.METHOD_ID, program)
