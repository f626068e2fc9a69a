/*
 * String reply tagged with the METHOD_ID of SetName; the name passes through unchanged.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.SetName

class SetNameResponse(name: String) : StringResponse(SetName.METHOD_ID, name)
