/*
 * Base for protocol requests: subclasses supply a three-character method ID, value() builds the
 * outgoing text, toByteArray() encodes it as ASCII, and parseResponse() turns a payload into a
 * typed response.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.IntResponse
import com.valsavio.remote.bluetooth.responses.Response
import com.valsavio.remote.bluetooth.responses.StringResponse
import java.nio.charset.Charset

abstract class Request {

    abstract val methodId: String

    open fun value(): String {
        return methodId
    }

    fun toByteArray(): ByteArray {
        val value = value()
        val charset = Charset.forName("ascii")
        return value.toByteArray(charset)
    }

    open fun parseResponse(payload: String): Response<Any> {
        return parseStringResponse(payload)
    }

    companion object {
        fun parseStringResponse(payload: String): StringResponse {
            // Both helpers treat the first three characters as the method ID, so payloads shorter
            // than three throw.
            val methodId = payload.substring(0, 3)
            val data = payload.substring(3)
            return StringResponse(
                method = methodId,
                value = data
            )
        }

        fun parseIntResponse(payload: String): IntResponse {
            val methodId = payload.substring(0, 3)
            // The whole remainder must be a number, with no trimming: "0037" gives 37, but "003 7"
            // throws.
            val data = payload.substring(3).toInt()
            return IntResponse(
                method = methodId,
                value = data
            )
        }
    }
}
