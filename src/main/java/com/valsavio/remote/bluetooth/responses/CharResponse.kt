/*
 * Open Char form of ValueResponse that passes method and value straight through.
 */
package com.valsavio.remote.bluetooth.responses

open class CharResponse(method: String, value: Char) : ValueResponse<Char>(method, value)
