/*
 * Maps each three-character method ID to its request class and routes incoming payloads to the
 * matching parser. The init block fills the map once. resolveResponse() reads the ID prefix,
 * creates a fresh request with no arguments and delegates to its parseResponse(). Unknown IDs fall
 * back to a plain method/value string response.
 */
package com.valsavio.remote.bluetooth.requests

import com.valsavio.remote.bluetooth.responses.NullResponse
import com.valsavio.remote.bluetooth.responses.Response
import com.valsavio.remote.bluetooth.responses.StringResponse
import java.util.ArrayList
import java.util.HashMap
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance
import timber.log.Timber

object Requests {

    private val requests: HashMap<String, KClass<out Request>> = HashMap()

    /**
     * Returns a copy, so callers cannot change the registry through it.
     */
    val values: ArrayList<KClass<out Request>> get() {
        return ArrayList(requests.values)
    }

    fun resolve(request: KClass<out Request>, vararg arguments: Any): Request? {
        // createInstance() needs a constructor whose parameters are all optional; a class without
        // one throws here.
        return request.createInstance()
    }

    fun resolveResponse(payload: String): Response<Any> {
        // Checked first because the method ID slicing below needs at least three characters;
        // shorter payloads give a NullResponse.
        if (payload.length < 3) {
            return NullResponse()
        }
        val methodId = payload.substring(0, 3)
        val requestClass: KClass<out Request>? = requests[methodId]
        val request = requestClass?.let { resolve(it) }
        if (request != null)
            return request.parseResponse(payload)
        else {
            Timber.i("resolveResponse(): request = $requestClass")
            val method = payload.substring(0, 3)
            val data = payload.substring(3)
            return StringResponse(
                method = method,
                value = data
            )
        }
    }

    /**
     * Entries are keyed by each class's METHOD_ID, so a repeated ID would replace the earlier
     * entry.
     */
    init {
        requests[GetActiveProgram.METHOD_ID] = GetActiveProgram::class
        requests[GetBatteryPercentage.METHOD_ID] = GetBatteryPercentage::class
        requests[GetUserProgramFlashMode.METHOD_ID] = GetUserProgramFlashMode::class
        requests[GetName.METHOD_ID] = GetName::class
        requests[GetRemoteFunctionOption.METHOD_ID] = GetRemoteFunctionOption::class
        requests[SetRemoteFunctionOption.METHOD_ID] = SetRemoteFunctionOption::class
        requests[GetUserProgramModeRunTime.METHOD_ID] = GetUserProgramModeRunTime::class
        requests[SetActiveProgram.METHOD_ID] = SetActiveProgram::class
        requests[SetUserProgramFlashMode.METHOD_ID] = SetUserProgramFlashMode::class
        requests[SetName.METHOD_ID] = SetName::class
        requests[SetUserProgramModeRunTime.METHOD_ID] = SetUserProgramModeRunTime::class
        requests[TurnLightOff.METHOD_ID] = TurnLightOff::class
        requests[TurnLightOn.METHOD_ID] = TurnLightOn::class
        requests[GetProductRequest.METHOD_ID] = GetProductRequest::class
    }
}
