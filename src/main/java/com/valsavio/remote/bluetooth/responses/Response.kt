/*
 * Root reply type with covariant T; toString prints the runtime class name followed by "()".
 */
package com.valsavio.remote.bluetooth.responses

open class Response<out T> {
    override fun toString(): String = "${this::class.simpleName}()"
}
