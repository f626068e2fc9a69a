/*
 * Sends the method ID followed by the raw name text, and returns whatever text follows the prefix
 * in the response as the name.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.SetNameResponse

class SetName(val name: String? = null) : Request() {
    override val methodId = METHOD_ID

    override fun value(): String {
        name ?: throw IllegalArgumentException("Not all parameters set")
        return methodId + name
    }

    override fun parseResponse(payload: String): SetNameResponse {
        // Trimmed, so spaces around the echoed name are dropped.
        val value = payload.substring(methodId.length).trim()

        return SetNameResponse(value)
    }

    companion object {
        val METHOD_ID = "002"
    }
}
