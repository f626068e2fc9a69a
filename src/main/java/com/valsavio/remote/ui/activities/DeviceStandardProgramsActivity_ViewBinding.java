/*
 * Binds the standard programs screen's root layout, toolbar and program list to views found by id
 * under the root. unbind clears those fields and marks the binding as spent by nulling target.
 */
package com.valsavio.remote.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;
import com.valsavio.remote.ui.views.AppToolbar;

public final class DeviceStandardProgramsActivity_ViewBinding implements Unbinder {
  private DeviceStandardProgramsActivity target;

  @UiThread
  public DeviceStandardProgramsActivity_ViewBinding(DeviceStandardProgramsActivity target) {
    // Lookups start at the decor view, so the layout must be set before this binding is built.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceStandardProgramsActivity_ViewBinding(DeviceStandardProgramsActivity target, View source) {
    // Kept so that unbind clears the fields of this same activity.
    this.target = target;

    // All three views are required. A layout missing any of these ids fails at bind time.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.device_standard_programs_root_layout, "field 'rootLayout'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", AppToolbar.class);
    // The field has the same name as the one on the device screen but reads a different id,
    // device_standard_programs_list.
    target.availableProgramsRecycler = Utils.findRequiredViewAsType(source, R.id.device_standard_programs_list, "field 'availableProgramsRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeviceStandardProgramsActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind stops at the guard.
    this.target = null;

    // The fields are null from here on, and the activity must not use them after unbind.
    target.rootLayout = null;
    target.toolbar = null;
    target.availableProgramsRecycler = null;
  }
}
