/*
 * Sends only the method ID and reads the battery level as a whole number from the text after the
 * three-character echo.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.GetBatteryPercentageResponse

class GetBatteryPercentage : Request() {

    override val methodId: String = METHOD_ID

    override fun value(): String {
        return methodId
    }

    override fun parseResponse(payload: String): GetBatteryPercentageResponse {
        val data = payload.substring(3)
        // For example, "003 85" yields 85; non-digits throw.
        val percent = data.trim().toInt()
        return GetBatteryPercentageResponse(percent)
    }

    companion object {
        val METHOD_ID = "003"
    }
}
