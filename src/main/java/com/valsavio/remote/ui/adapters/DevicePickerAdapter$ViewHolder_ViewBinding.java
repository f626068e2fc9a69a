/*
 * Fills a picker row holder's three text fields from views found by id under the row view, and
 * clears them on unbind. The only constructor takes that row root, so there is no decor view
 * lookup.
 */
package com.valsavio.remote.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;

public final class DevicePickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicePickerAdapter.ViewHolder target;

  @UiThread
  public DevicePickerAdapter$ViewHolder_ViewBinding(DevicePickerAdapter.ViewHolder target, View source) {
    // Kept so that unbind clears the same holder.
    this.target = target;

    // Each lookup throws if the id is missing or is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'name'", TextView.class);
    target.macAddress = Utils.findRequiredViewAsType(source, R.id.device_mac_address, "field 'macAddress'", TextView.class);
    target.bondState = Utils.findRequiredViewAsType(source, R.id.device_bond_state, "field 'bondState'", TextView.class);
  }

  @Override
  public void unbind() {
    DevicePickerAdapter.ViewHolder target = this.target;
    // Unbinding a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard catches a second call.
    this.target = null;

    target.name = null;
    target.macAddress = null;
    target.bondState = null;
  }
}
