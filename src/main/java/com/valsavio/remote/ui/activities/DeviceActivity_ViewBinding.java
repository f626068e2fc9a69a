/*
 * Binds the device screen's fields to the views of its layout through butterknife. The constructor
 * looks up each id under the root view and casts it to the field's type, and unbind sets every
 * field back to null. target is the only state: it is set while bound and null afterwards. So a
 * binding is built once and unbound once.
 */
package com.valsavio.remote.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;
import com.valsavio.remote.ui.views.AppToolbar;
import com.valsavio.remote.ui.views.CheckableImageButton;

public final class DeviceActivity_ViewBinding implements Unbinder {
  private DeviceActivity target;

  @UiThread
  public DeviceActivity_ViewBinding(DeviceActivity target) {
    // Lookups start at the decor view, so the layout must be set before this binding is built.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceActivity_ViewBinding(DeviceActivity target, View source) {
    // Stored first so that unbind can reach the same activity later.
    this.target = target;

    // All eight views are required. A missing id or a view of another type throws here.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.device_root_layout, "field 'rootLayout'", CoordinatorLayout.class);
    target.connectionStatusView = Utils.findRequiredViewAsType(source, R.id.device_connection_status, "field 'connectionStatusView'", TextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.device_battery_percentage, "field 'batteryView'", TextView.class);
    target.remoteFunctionsButton = Utils.findRequiredViewAsType(source, R.id.device_remote_functions_button, "field 'remoteFunctionsButton'", LinearLayout.class);
    target.toggleLightButton = Utils.findRequiredViewAsType(source, R.id.device_toggle_light_button, "field 'toggleLightButton'", CheckableImageButton.class);
    target.availableProgramsRecycler = Utils.findRequiredViewAsType(source, R.id.device_available_programs_list, "field 'availableProgramsRecycler'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.device_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // The other screens' bindings look up this same app_toolbar id, so their layouts share it.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", AppToolbar.class);
  }

  @Override
  public void unbind() {
    DeviceActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call stops at the guard above.
    this.target = null;

    // From here on the activity's view fields are null, so its code must not touch them once
    // unbound.
    target.rootLayout = null;
    target.connectionStatusView = null;
    target.batteryView = null;
    target.remoteFunctionsButton = null;
    target.toggleLightButton = null;
    target.availableProgramsRecycler = null;
    target.refreshLayout = null;
    target.toolbar = null;
  }
}
