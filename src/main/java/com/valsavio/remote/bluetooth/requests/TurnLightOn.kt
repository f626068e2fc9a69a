/*
 * Sends the light-on method ID followed by the mode number, so MODE_FLASH gives "0304".
 */
package com.valsavio.remote.bluetooth.requests

class TurnLightOn(private val mode: Int? = null) : Request() {
    override val methodId: String = METHOD_ID

    override fun value(): String {
        mode ?: throw IllegalArgumentException("Not all parameters set")
        return methodId + mode
    }

    companion object {
        val METHOD_ID = "030"

        /**
         * Mode numbers that value() appends; MODE_2 produces "0302".
         */
        val MODE_1 = 1
        val MODE_2 = 2
        val MODE_3 = 3
        val MODE_FLASH = 4
    }
}
