/*
 * Sends only the method ID and reads the remote function option as an integer from the text after
 * the three-character echo.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.GetRemoteFunctionOptionResponse

class GetRemoteFunctionOption : Request() {

    override val methodId: String = METHOD_ID

    override fun value(): String {
        return methodId
    }

    override fun parseResponse(payload: String): GetRemoteFunctionOptionResponse {
        val data = payload.substring(3)
        // Whitespace is trimmed first, so "020 2" yields 2.
        val option = data.trim().toInt()
        return GetRemoteFunctionOptionResponse(option)
    }

    companion object {
        val METHOD_ID = "020"
    }
}
