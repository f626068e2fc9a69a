/*
 * String reply tagged with the METHOD_ID of GetName; the name passes through unchanged.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.GetName

class GetNameResponse(name: String) : StringResponse(GetName.METHOD_ID, name)
