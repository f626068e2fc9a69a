/*
 * Sends only the method ID and maps the numeric reply onto a Device.Product value.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.responses.GetProductResponse

class GetProductRequest : Request() {

    override val methodId: String = METHOD_ID

    override fun value(): String {
        return methodId
    }

    override fun parseResponse(payload: String): GetProductResponse {
        val data = payload.substring(3)
        val responseCode = data.trim().toInt()
        // Codes with no matching product fall back to UNKNOWN instead of null; non-numeric text
        // has already thrown at toInt().
        val product = Device.Product.forResponseCode(responseCode) ?: Device.Product.UNKNOWN
        return GetProductResponse(product)
    }

    companion object {
        val METHOD_ID = "006"
    }
}
