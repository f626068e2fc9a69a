/*
 * Sends the bare light-off method ID with no parameters and no response parsing of its own.
 */
package com.valsavio.remote.bluetooth.requests

class TurnLightOff : Request() {
    override val methodId: String = METHOD_ID

    override fun value(): String {
        return methodId
    }

    companion object {
        val METHOD_ID = "031"
    }
}
