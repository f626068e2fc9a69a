/*
 * Gives a screen one device chosen by address. Setting address switches device to that device's
 * DeviceLiveData, and each command acts on device's current value. While nothing is loaded
 * (address empty or unknown, or device not yet observed, since switchMap only updates with an
 * active observer), commands do nothing and return null or false.
 */
package com.valsavio.remote.bluetooth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.valsavio.remote.bluetooth.requests.Request
import com.valsavio.remote.bluetooth.requests.SetActiveProgram
import com.valsavio.remote.bluetooth.requests.SetName
import com.valsavio.remote.bluetooth.requests.TurnLightOff
import com.valsavio.remote.bluetooth.requests.TurnLightOn
import com.valsavio.remote.bluetooth.responses.Response
import com.valsavio.remote.utils.AbsentLiveData
import kotlin.reflect.KClass

class DeviceViewModel(application: Application) : AndroidViewModel(application) {

  val address = MutableLiveData<String>()
  /**
   * Each address change creates a fresh DeviceLiveData, and an empty address maps to an
   * AbsentLiveData.
   */
  val device: LiveData<Device> = Transformations.switchMap(address) { id ->
    if (id.isEmpty()) AbsentLiveData.create() else DeviceRegistry.findObservable(id)
  }

  fun isConnected(): Boolean {
    return device.value?.isConnected ?: false
  }

  fun createBond() = device.value?.createBond()
  fun removeBond() = device.value?.removeBond()

  fun turnLightOn(mode: Int = TurnLightOn.MODE_1) = sendRequest(TurnLightOn(mode))

  fun turnLightOff() = sendRequest(TurnLightOff())

  fun updateName(name: String) = sendRequest(SetName(name))

  fun setActiveProgram(code: Char) = sendRequest(SetActiveProgram(code))

  fun refresh() = device.value?.refresh()

  /**
   * A null request is dropped silently.
   */
  fun sendRequest(request: Request?) {
    if (request != null) {
      device.value?.sendRequest(request)
    }
  }

  fun <R: Response<*>> waitForResponse(response: KClass<R>, callback: Device.WaitForResponseCallback) {
    device.value?.waitForResponse(response, callback)
  }

  fun updateRemoteFunction(option: Int): Boolean {
    // True only means a device was present to receive the call, not that the update succeeded.
    return device.value?.let { it.updateRemoteFunction(option); true } ?: false
  }
}
