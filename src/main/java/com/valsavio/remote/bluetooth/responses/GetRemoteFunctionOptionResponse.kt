/*
 * Data-class reply to GetRemoteFunctionOption; option overrides the parent property, so equality
 * compares option.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.GetRemoteFunctionOption

data class GetRemoteFunctionOptionResponse(override val option: Int) :
    RemoteFunctionOptionResponse(GetRemoteFunctionOption.METHOD_ID, option)
