/*
 * Data-class reply to SetRemoteFunctionOption; option overrides the parent property, so equality
 * compares option.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.SetRemoteFunctionOption

data class SetRemoteFunctionOptionResponse(override val option: Int) :
    RemoteFunctionOptionResponse(SetRemoteFunctionOption.METHOD_ID, option)
