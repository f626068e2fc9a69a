/*
 * Binds the debug screen's status texts, action buttons, request spinner and toolbar to views
 * found by id under the root view. Each view is cast to its field's type. unbind drops every one
 * of these references and clears target, which marks the binding as spent. After that the
 * activity's fields stay null for the rest of its life.
 */
package com.valsavio.remote.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;
import com.valsavio.remote.ui.views.AppToolbar;

public final class DeviceDebugActivity_ViewBinding implements Unbinder {
  private DeviceDebugActivity target;

  @UiThread
  public DeviceDebugActivity_ViewBinding(DeviceDebugActivity target) {
    // Lookups start at the decor view, so the layout must be set before this binding is built.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceDebugActivity_ViewBinding(DeviceDebugActivity target, View source) {
    // Kept so that unbind nulls the fields of this same activity.
    this.target = target;

    // Every view is required. A layout missing any of these ids fails at bind time.
    target.connectionStatusView = Utils.findRequiredViewAsType(source, R.id.device_connection_status, "field 'connectionStatusView'", TextView.class);
    // Each button must be a Button or a subclass of it, or the cast fails.
    target.connectButton = Utils.findRequiredViewAsType(source, R.id.device_connect_button, "field 'connectButton'", Button.class);
    target.bondStatusView = Utils.findRequiredViewAsType(source, R.id.device_bond_status, "field 'bondStatusView'", TextView.class);
    target.bondButton = Utils.findRequiredViewAsType(source, R.id.device_bond_button, "field 'bondButton'", Button.class);
    target.unbondButton = Utils.findRequiredViewAsType(source, R.id.device_unbond_button, "field 'unbondButton'", Button.class);
    target.turnLightOnButton = Utils.findRequiredViewAsType(source, R.id.device_turn_light_on_button, "field 'turnLightOnButton'", Button.class);
    target.turnLightOffButton = Utils.findRequiredViewAsType(source, R.id.device_turn_light_off_button, "field 'turnLightOffButton'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", AppToolbar.class);
    // The spinner is only assigned here; what it lists is filled in elsewhere.
    target.requestSpinner = Utils.findRequiredViewAsType(source, R.id.device_request_spinner, "field 'requestSpinner'", Spinner.class);
    target.sendRequestButton = Utils.findRequiredViewAsType(source, R.id.device_send_request_button, "field 'sendRequestButton'", Button.class);
  }

  @Override
  public void unbind() {
    DeviceDebugActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call fails at the guard instead of nulling twice.
    this.target = null;

    // The activity's code must not read these fields after unbind.
    target.connectionStatusView = null;
    target.connectButton = null;
    target.bondStatusView = null;
    target.bondButton = null;
    target.unbondButton = null;
    target.turnLightOnButton = null;
    target.turnLightOffButton = null;
    target.toolbar = null;
    target.requestSpinner = null;
    target.sendRequestButton = null;
  }
}
