/*
 * Shows Bluetooth devices as rows below any header views, each row filled from a Device and kept
 * current by listening to it. The header-aware base class turns adapter positions into items and
 * asks this class to create and bind item rows. Each ViewHolder subscribes to its current device
 * when bound. It redraws on the UI thread whenever that device reports an update, and it
 * unsubscribes when recycled. A click on the row or on its button passes the bound device to
 * deviceClickListener.
 */
package com.valsavio.remote.ui.adapters

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.valsavio.remote.R
import com.valsavio.remote.bluetooth.Device
import com.valsavio.remote.utils.runOnUiThread
import com.valsavio.remote.utils.tint
import com.valsavio.remote.utils.setCompoundDrawableStart

import timber.log.Timber

class DevicesAdapter(context: Context, devices: List<Device>) : HeaderAdapter<Device, DevicesAdapter.ViewHolder>(devices) {

  interface DeviceClickListener {
    fun onDeviceClicked(device: Device)
  }

  private val context :Context
  /**
   * This is read when a click happens, not when a row is bound, so setting or replacing it after
   * rows are shown still works; while it is null, clicks do nothing.
   */
  var deviceClickListener: DeviceClickListener? = null

  /**
   * The drawable is built on first use and then shared by every row, tinted from the context's
   * theme; if the resource yields null, the image view is left empty.
   */
  val bluetoothConnectedDrawable: Drawable? by lazy {
    AppCompatResources.getDrawable(context, R.drawable.ic_bluetooth_connected_black_24dp)?.tint(ResourcesCompat.getColor(context.resources, R.color.bluetooth_connected, context.theme))
  }

  val bluetoothDisconnectedDrawable: Drawable? by lazy {
    AppCompatResources.getDrawable(context, R.drawable.ic_bluetooth_disabled_black_24dp)?.tint(ResourcesCompat.getColor(context.resources, R.color.bluetooth_disconnected, context.theme))
  }

  init {
    this.context = context
  }

  override fun onCreateItemViewHolder(parent: ViewGroup?): ViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.list_item_device, parent, false)
    return ViewHolder(view)
  }

  /**
   * The position includes the headers, and getItem subtracts them; with one header, position 3
   * binds data[2].
   */
  override fun onBindItemViewHolder(holder: ViewHolder?, position: Int) {
    val device = getItem(position)
    if (device != null) {
      holder?.bind(device)
    }
  }

  /**
   * A recycled row lets go of its device, which outlives the list, so the device no longer keeps
   * the row alive or redraws it.
   */
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    (holder as? ViewHolder)?.unbind()
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * This is the device this holder's listener is registered on; it becomes null after unbind.
     */
    private var device: Device?= null

    /**
     * There is one listener object per holder, so the same instance can be removed later. Updates
     * may arrive off the main thread, so redraws are posted to it.
     */
    private val deviceListener = object : Device.DeviceListener {
      override fun onUpdated(device: Device) {
        updateViewsOnUiThread()
      }
    }

    @BindView(R.id.device_item_name)
    lateinit var name: TextView

    @BindView(R.id.device_item_product)
    lateinit var product: TextView

    @BindView(R.id.device_item_mac_address)
    lateinit var macAddress: TextView

    @BindView(R.id.device_item_battery)
    lateinit var battery: TextView

    @BindView(R.id.device_item_bluetooth)
    lateinit var bluetoothStatus: ImageView

    @BindView(R.id.device_item_bond_state)
    lateinit var bondState: TextView

    @BindView(R.id.device_item_button)
    lateinit var button: ImageButton

    init {
      ButterKnife.bind(this, itemView)
    }

    public fun bind(device: Device) {
      // The listener must be detached from the previous device first; otherwise that device's
      // updates would still redraw this reused row with stale data.
      this.device?.removeDeviceListener(deviceListener)
      this.device = device
      this.device?.addDeviceListener(deviceListener)
      updateViews()
    }

    fun unbind() {
      device?.removeDeviceListener(deviceListener)
      device = null
    }

    public fun updateViewsOnUiThread() {
      context.runOnUiThread {
        updateViews()
      }
    }

    /**
     * Does nothing while unbound. When the device is not connected, its product text is replaced
     * by a status: "not in range" if it is not visible, otherwise "not connected".
     */
    fun updateViews() {
      Timber.i("updateViews(): device = ${device}")

      device?.let { device ->
        name.setText(device.name)
        product.setText(device.product?.toString())
        macAddress.setText(device.address)
        if (!device.isConnected) {
          if (!device.isVisible) {
            product.setText(R.string.device_not_in_range)
          } else {
            product.setText(R.string.device_not_connected)
          }
        }

        // For example, 85 shows "85%"; null clears the text.
        if (device.batteryPercentage != null) {
          battery.setText(device.batteryPercentage.toString() + "%")
        } else {
          battery.setText(null)
        }
        battery.setCompoundDrawableStart(device.batteryIcon, device.batteryIconColour)

        // Any bond state other than these three constants shows empty text.
        bondState.setText(when(device.bondState) {
          BluetoothDevice.BOND_NONE -> "Not bonded"
          BluetoothDevice.BOND_BONDING -> "Bonding"
          BluetoothDevice.BOND_BONDED -> "Bonded"
          else -> ""
        })

        if (device.isConnected) {
          bluetoothStatus.setImageDrawable(bluetoothConnectedDrawable)
        } else {
          bluetoothStatus.setImageDrawable(bluetoothDisconnectedDrawable)
        }

        // Click handlers are set again on every redraw, so they use the device bound now rather
        // than one from an earlier binding.
        itemView.setOnClickListener {
          deviceClickListener?.onDeviceClicked(device)
        }
        button.setOnClickListener {
          deviceClickListener?.onDeviceClicked(device)
        }
      }
    }
  }
}
