/*
 * Wraps a Device.Product in ValueResponse directly, tagged with the METHOD_ID of
 * GetProductRequest.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.requests.GetProductRequest

class GetProductResponse(product: Device.Product) :
    ValueResponse<Device.Product>(GetProductRequest.METHOD_ID, product)
