/*
 * Sealed flash-mode base where flashMode values 0, 1 and 2 read as off, normal and day-bright; any
 * other value matches none of them.
 */
package com.valsavio.remote.bluetooth.responses

sealed class UserProgramFlashModeResponse(open val code: Char, open val flashMode: Int) :
    Response<Any>() {
    fun isOff() = flashMode == 0
    fun isNormal() = flashMode == 1
    fun isDayBright() = flashMode == 2
}
