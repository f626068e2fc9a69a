/*
 * Binds the four TextView fields of a LeDevicePickerAdapter.ViewHolder to views in its row layout,
 * looked up by id under the given root view, and later clears them. The constructor fills the
 * fields; unbind nulls them and drops the holder reference, so it can run only once.
 */
package com.valsavio.remote.ui.adapters;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.valsavio.remote.R;

public final class LeDevicePickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LeDevicePickerAdapter.ViewHolder target;

  @UiThread
  public LeDevicePickerAdapter$ViewHolder_ViewBinding(LeDevicePickerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'name'", TextView.class);
    target.macAddress = Utils.findRequiredViewAsType(source, R.id.device_mac_address, "field 'macAddress'", TextView.class);
    target.bondState = Utils.findRequiredViewAsType(source, R.id.device_bond_state, "field 'bondState'", TextView.class);
    target.types = Utils.findRequiredViewAsType(source, R.id.device_types, "field 'types'", TextView.class);
  }

  @Override
  public void unbind() {
    LeDevicePickerAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.macAddress = null;
    target.bondState = null;
    target.types = null;
  }
}
