/*
 * Handles the response to a remote function update by posting the confirmation toast to the UI
 * thread through RemoteFunctionUpdatedRunnable and clearing the activity's isUpdating, so device
 * updates refresh the selection again.
 */
package com.valsavio.remote.ui.activities

import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.responses.Response

import timber.log.Timber

class UpdateRemoteFunctionCallback(
    val activity: DeviceRemoteFunctionsActivity
) : Device.WaitForResponseCallback {

    override fun onResponseReceived(response: Response<*>) {
        Timber.i("updateRemoteFunction.onResponseReceived(): response = $response")
        activity.runOnUiThread(RemoteFunctionUpdatedRunnable(this))
        activity.isUpdating = false
    }
}
