/*
 * Wraps one Device in a LiveData that re-emits that same Device object whenever the GATT layer
 * reports any event for its address. The GATT listener is added when the first observer becomes
 * active and removed when the last one goes away, so an unobserved instance holds no listener.
 */
package com.valsavio.remote.bluetooth

import androidx.lifecycle.LiveData
import com.valsavio.remote.bluetooth.gatt.GattManager
import com.valsavio.remote.bluetooth.responses.Response
import timber.log.Timber

class DeviceLiveData(val device: Device) : LiveData<Device>() {

  private val deviceListener = object : GattManager.DeviceGattListener {

    override fun onConnectionStateChanged(deviceAddress: String, state: GattManager.ConnectionState) {
      triggerUpdate()
    }

    override fun onDataReceived(deviceAddress: String, value: String) {
      triggerUpdate()
    }

    override fun onDataSent(deviceAddress: String, value: ByteArray) {
      triggerUpdate()
    }

    override fun onResponseReceived(deviceAddress: String, response: Response<*>) {
      triggerUpdate()
    }

    override fun onReady(deviceAddress: String) {
      triggerUpdate()
    }
  }

  init {
    triggerUpdate()
  }

  /**
   * Every callback ignores its arguments and posts the same instance, so observers must read the
   * device's fields rather than compare references. postValue can be called from any thread, and
   * several posts before the main thread runs deliver only once.
   */
  private fun triggerUpdate() {
    Timber.d("triggerUpdate() called")
    postValue(device)
  }

  override fun onActive() {
    Timber.d("onActive() called")
    super.onActive()
    GattManager.addDeviceGattListener(device.address, deviceListener)
  }

  override fun onInactive() {
    Timber.d("onInactive() called")
    super.onInactive()
    GattManager.removeDeviceGattListener(deviceListener)
  }
}
