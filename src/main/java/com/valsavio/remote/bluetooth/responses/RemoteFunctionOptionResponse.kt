/*
 * Sealed Int-valued base for the get and set remote-function-option replies.
 */
package com.valsavio.remote.bluetooth.responses

sealed class RemoteFunctionOptionResponse(method: String, open val option: Int) :
    IntResponse(method, option)
