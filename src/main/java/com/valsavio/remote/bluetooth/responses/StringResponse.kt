/*
 * Open String form of ValueResponse that forwards method and value unchanged.
 */
package com.valsavio.remote.bluetooth.responses

open class StringResponse(method: String, value: String) : ValueResponse<String>(method, value)
