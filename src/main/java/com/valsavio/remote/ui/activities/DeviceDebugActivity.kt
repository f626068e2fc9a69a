/*
 * Debug screen for one Bluetooth device, identified by an address passed as an intent extra. The
 * companion's show methods build that intent. onCreate closes the screen if the address is
 * missing; otherwise it binds the views, passes the address to the view model and observes the
 * device to update the toolbar, bond text and connection text. The buttons pass bond, unbond,
 * light and chosen-request actions to the view model.
 */
package com.valsavio.remote.ui.activities

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.bluetooth.DeviceViewModel
import com.valsavio.remote.bluetooth.gatt.GattManager
import com.valsavio.remote.bluetooth.requests.Request
import com.valsavio.remote.bluetooth.requests.Requests
import com.valsavio.remote.ui.adapters.RequestSpinnerAdapter
import com.valsavio.remote.ui.views.AppToolbar

import kotlin.reflect.KClass

import timber.log.Timber

class DeviceDebugActivity : AbstractActivity() {

  @BindView(R.id.device_connection_status)
  lateinit var connectionStatusView: TextView

  @BindView(R.id.device_connect_button)
  lateinit var connectButton: Button

  @BindView(R.id.device_bond_status)
  lateinit var bondStatusView: TextView

  @BindView(R.id.device_bond_button)
  lateinit var bondButton: Button

  @BindView(R.id.device_unbond_button)
  lateinit var unbondButton: Button

  @BindView(R.id.device_turn_light_on_button)
  lateinit var turnLightOnButton: Button

  @BindView(R.id.device_turn_light_off_button)
  lateinit var turnLightOffButton: Button

  @BindView(R.id.app_toolbar)
  lateinit var toolbar: AppToolbar

  @BindView(R.id.device_request_spinner)
  lateinit var requestSpinner: Spinner

  @BindView(R.id.device_send_request_button)
  lateinit var sendRequestButton: Button


  /**
   * Scoped to this activity through ViewModelProviders, so the same instance is kept across
   * configuration changes; it is created on first access in onCreate.
   */
  private val deviceModel by lazy {
    ViewModelProviders.of(this).get(DeviceViewModel::class.java)
  }

  companion object {
    /**
     * Key under which both show overloads store the address, and which onCreate reads back.
     */
    private var EXTRA_DEVICE = "device_address"
    /**
     * Only the address string is put in the intent, never the device object itself.
     */
    fun show(context: Context, device: BluetoothDevice) {
      context.startActivity(
        Intent(context, DeviceDebugActivity::class.java)
          .putExtra(EXTRA_DEVICE, device.address)
      )
    }

    fun show(context: Context, device: Device) {
      context.startActivity(
        Intent(context, DeviceDebugActivity::class.java)
          .putExtra(EXTRA_DEVICE, device.address)
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val device = intent.getStringExtra(EXTRA_DEVICE)
    Timber.i("onCreate(): device = %s", device)
    // A missing extra ends the screen before setContentView and ButterKnife.bind, so the lateinit
    // views stay unset on this path.
    if (device == null) {
      finish()
      Toast.makeText(this, "Unable to determine device", Toast.LENGTH_SHORT).show()
      return
    }

    setContentView(R.layout.activity_device_debug)
    ButterKnife.bind(this)

    // The address is given to the view model before the device is observed.
    deviceModel.address.value = device
    deviceModel.device.observe(this, Observer {
      Timber.i("onCreate(): device = %s", it)
      toolbar.title = it?.name
      bondStatusView.text = it?.bondStateText
      connectionStatusView.text = it?.connectionState.toString()

      // Each DISCONNECTED value that arrives while the screen is observing triggers a new connect
      // call. A null device skips this because the null-safe comparison is false.
      if (it?.connectionState == GattManager.ConnectionState.DISCONNECTED) {
        it.connect()
      }
    })

    bondButton.setOnClickListener {
      deviceModel.createBond()
    }
    unbondButton.setOnClickListener {
      deviceModel.removeBond()
    }
    turnLightOnButton.setOnClickListener {
      deviceModel.turnLightOn()
    }
    turnLightOffButton.setOnClickListener {
      deviceModel.turnLightOff()
    }

    requestSpinner.adapter = RequestSpinnerAdapter(this)
    sendRequestButton.setOnClickListener {
      // The selected spinner item is cast unchecked to a request class. It is null when nothing is
      // selected, and then nothing is sent; otherwise the class goes through Requests.resolve and
      // the result goes to the view model.
      @Suppress("UNCHECKED_CAST")
      val requestClass = requestSpinner.selectedItem as KClass<Request>?
      Timber.i("onCreate(): request = $requestClass")
      requestClass?.let {
        deviceModel.sendRequest(Requests.resolve(it))
      }
    }
  }

  /**
   * Shows the given address in a short toast, then closes the screen.
   */
  private fun deviceNotFound(device: String) {
    Toast.makeText(this, "Device not found: $device", Toast.LENGTH_SHORT).show()
    finish()
  }
}
