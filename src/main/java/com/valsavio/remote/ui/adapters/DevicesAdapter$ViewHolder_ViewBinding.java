/*
 * Binds a device row holder's texts, Bluetooth status icon and action button to views found by id
 * under the row view the adapter passes in, and nulls them all in unbind. A null target is the
 * only sign that unbind has already run.
 */
package com.valsavio.remote.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;

public final class DevicesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicesAdapter.ViewHolder target;

  @UiThread
  public DevicesAdapter$ViewHolder_ViewBinding(DevicesAdapter.ViewHolder target, View source) {
    // Kept so that unbind clears this same holder.
    this.target = target;

    // Each lookup throws if its id is missing from the row layout or the view has another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.device_item_name, "field 'name'", TextView.class);
    target.product = Utils.findRequiredViewAsType(source, R.id.device_item_product, "field 'product'", TextView.class);
    target.macAddress = Utils.findRequiredViewAsType(source, R.id.device_item_mac_address, "field 'macAddress'", TextView.class);
    target.battery = Utils.findRequiredViewAsType(source, R.id.device_item_battery, "field 'battery'", TextView.class);
    // The status icon must be an ImageView and the button an ImageButton. A plain Button under
    // device_item_button fails the cast.
    target.bluetoothStatus = Utils.findRequiredViewAsType(source, R.id.device_item_bluetooth, "field 'bluetoothStatus'", ImageView.class);
    target.bondState = Utils.findRequiredViewAsType(source, R.id.device_item_bond_state, "field 'bondState'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.device_item_button, "field 'button'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DevicesAdapter.ViewHolder target = this.target;
    // Unbinding a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above catches any later call.
    this.target = null;

    target.name = null;
    target.product = null;
    target.macAddress = null;
    target.battery = null;
    target.bluetoothStatus = null;
    target.bondState = null;
    target.button = null;
  }
}
