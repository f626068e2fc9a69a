/*
 * Sends only the three-character method ID and reads the active program back as a single
 * character.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.GetActiveProgramResponse
import timber.log.Timber

class GetActiveProgram : Request() {

    override val methodId: String = METHOD_ID

    override fun value(): String {
        return methodId
    }

    override fun parseResponse(payload: String): GetActiveProgramResponse {
        Timber.d("parseResponse() called with: payload = [$payload]")
        val data = payload.substring(3)
        // Trimming comes before indexing, so "004 A" gives 'A'; an empty tail throws.
        val program = data.trim()[0]
        return GetActiveProgramResponse(program)
    }

    companion object {
        val METHOD_ID = "004"
    }

}
