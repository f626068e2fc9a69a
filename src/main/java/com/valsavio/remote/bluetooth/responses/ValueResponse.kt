package com.valsavio.remote.bluetooth.responses

/**
 * Response carrying a single value for a method.
 */
abstract class ValueResponse<out T>(val method: String, val value: T) : Response<T>() {
    override fun toString(): String {
        // Uses the runtime subclass name, so each subclass prints as itself.
        return "${this::class.simpleName}(method=$method, value=$value)"
    }
}
