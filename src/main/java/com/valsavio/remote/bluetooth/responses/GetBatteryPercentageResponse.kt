/*
 * Int reply tagged with the METHOD_ID of GetBatteryPercentage; the percentage passes through
 * unchanged.
 */
package com.valsavio.remote.bluetooth.responses

import com.valsavio.remote.bluetooth.requests.GetBatteryPercentage

class GetBatteryPercentageResponse(percentage: Int) :
    IntResponse(GetBatteryPercentage.METHOD_ID, percentage)
