/*
 * Open Int form of ValueResponse that forwards method and value unchanged.
 */
package com.valsavio.remote.bluetooth.responses

open class IntResponse(method: String, value: Int) : ValueResponse<Int>(method, value)
