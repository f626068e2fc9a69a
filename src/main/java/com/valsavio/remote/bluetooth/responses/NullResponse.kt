/*
 * Reply with no value, typed Response<Unit>; its inherited toString prints "NullResponse()".
 */
package com.valsavio.remote.bluetooth.responses

class NullResponse : Response<Unit>()
