/*
 * Binds the remote functions screen to its layout: the toolbar, the root, a radio group whose five
 * option buttons each have their own field, and the tab bar. Each is found by id under the root
 * and cast. unbind clears target first and then each field, so a binding works once and the fields
 * hold nothing afterwards.
 */
package com.valsavio.remote.ui.activities;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;
import com.valsavio.remote.ui.views.AppToolbar;
import com.google.android.material.tabs.TabLayout;

public final class DeviceRemoteFunctionsActivity_ViewBinding implements Unbinder {
  private DeviceRemoteFunctionsActivity target;

  @UiThread
  public DeviceRemoteFunctionsActivity_ViewBinding(DeviceRemoteFunctionsActivity target) {
    // Lookups start at the decor view, so the layout must be set before this binding is built.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceRemoteFunctionsActivity_ViewBinding(DeviceRemoteFunctionsActivity target, View source) {
    // Stored so that unbind can clear the same activity.
    this.target = target;

    // This is the shared app_toolbar id, the same one the other screens bind.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", AppToolbar.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.device_remote_function_root, "field 'rootLayout'", CoordinatorLayout.class);
    // The group and each of its five options are bound on their own. Each id must name a view of
    // the given type or the lookup throws.
    target.optionsGroup = Utils.findRequiredViewAsType(source, R.id.device_remote_function_options_container, "field 'optionsGroup'", RadioGroup.class);
    // The five ids map one to one onto fields, so a sixth option needs a new field both here and
    // in unbind.
    target.option1Button = Utils.findRequiredViewAsType(source, R.id.device_remote_function_option_1, "field 'option1Button'", RadioButton.class);
    target.option2Button = Utils.findRequiredViewAsType(source, R.id.device_remote_function_option_2, "field 'option2Button'", RadioButton.class);
    target.option3Button = Utils.findRequiredViewAsType(source, R.id.device_remote_function_option_3, "field 'option3Button'", RadioButton.class);
    target.option4Button = Utils.findRequiredViewAsType(source, R.id.device_remote_function_option_4, "field 'option4Button'", RadioButton.class);
    target.option5Button = Utils.findRequiredViewAsType(source, R.id.device_remote_function_option_5, "field 'option5Button'", RadioButton.class);
    // If any lookup above throws, no binding is returned, and the activity keeps whatever fields
    // were already assigned.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.device_remote_functions_tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    DeviceRemoteFunctionsActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call stops at the guard.
    this.target = null;

    target.toolbar = null;
    target.rootLayout = null;
    target.optionsGroup = null;
    target.option1Button = null;
    target.option2Button = null;
    target.option3Button = null;
    target.option4Button = null;
    target.option5Button = null;
    target.tabLayout = null;
  }
}
