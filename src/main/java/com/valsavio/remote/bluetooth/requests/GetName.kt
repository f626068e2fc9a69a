/*
 * Sends only the method ID and returns the text after the three-character echo as the name, with
 * surrounding whitespace removed.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.GetNameResponse

class GetName : Request() {

    override val methodId: String = METHOD_ID

    override fun value(): String {
        return methodId
    }

    override fun parseResponse(payload: String): GetNameResponse {
        val data = payload.substring(3)
        val name = data.trim()
        return GetNameResponse(name)
    }

    companion object {
        val METHOD_ID = "001"
    }
}
