/*
 * Encodes a remote function option number after method ID 021 and parses the option number echoed
 * in the response.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.SetRemoteFunctionOptionResponse

class SetRemoteFunctionOption(val option: Int? = null) : Request() {

    // 021x
    //    x :Option ID (1-5)

    override val methodId = METHOD_ID

    override fun value(): String {
        option ?: throw IllegalArgumentException("Not all parameters set")
        // The range is checked only when the command is built, not at construction; option 3 gives
        // "0213".
        if (option !in 1..5) throw IllegalArgumentException("Option ID must be 1-5")
        return methodId + option
    }

    override fun parseResponse(payload: String): SetRemoteFunctionOptionResponse {
        val value = payload.substring(methodId.length).trim()

        // Throws NumberFormatException if the text after the prefix is not an integer.
        return SetRemoteFunctionOptionResponse(value.toInt())
    }

    companion object {
        val METHOD_ID = "021"
    }
}
