/*
 * Data-class reply that carries the program Char, tagged with the METHOD_ID of SetActiveProgram.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.SetActiveProgram

data class SetActiveProgramResponse(override val program: Char) :
    ActiveProgramResponse(SetActiveProgram.METHOD_ID, program)
