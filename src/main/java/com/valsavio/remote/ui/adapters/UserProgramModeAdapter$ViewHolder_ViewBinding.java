/*
 * Binds a program mode row holder to its header texts, duration pickers, switches, expand button
 * and expandable panel. Each view is found by id under the row view and cast to its field's type.
 * unbind clears target and then every field, so the holder's fields are null once it has run.
 */
package com.valsavio.remote.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

public final class UserProgramModeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserProgramModeAdapter.ViewHolder target;

  @UiThread
  public UserProgramModeAdapter$ViewHolder_ViewBinding(UserProgramModeAdapter.ViewHolder target, View source) {
    // Kept so that unbind clears this same holder.
    this.target = target;

    // Each lookup throws if its id is missing from the mode row layout or the view has another
    // type, so the layout must keep all eleven views.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_header, "field 'headerView'", RelativeLayout.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_name, "field 'nameView'", TextView.class);
    target.burnTimeView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_burn_time, "field 'burnTimeView'", TextView.class);
    // Hours and minutes are two separate NumberPicker views, and this binding sets neither their
    // ranges nor their values.
    target.durationHoursView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_duration_hours, "field 'durationHoursView'", NumberPicker.class);
    target.durationMinutesView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_duration_minutes, "field 'durationMinutesView'", NumberPicker.class);
    target.lumensView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_lumens, "field 'lumensView'", TextView.class);
    // Typed as ViewGroup, so any layout container fits this id.
    target.reflexContainer = Utils.findRequiredViewAsType(source, R.id.program_mode_item_reflex_container, "field 'reflexContainer'", ViewGroup.class);
    // Both switches must be android.widget.Switch; a SwitchCompat or a material switch fails this
    // cast.
    target.reflexSwitch = Utils.findRequiredViewAsType(source, R.id.program_mode_item_reflex_switch, "field 'reflexSwitch'", Switch.class);
    target.enabledSwitch = Utils.findRequiredViewAsType(source, R.id.program_mode_item_enable_switch, "field 'enabledSwitch'", Switch.class);
    target.expandButton = Utils.findRequiredViewAsType(source, R.id.program_mode_item_button, "field 'expandButton'", ImageButton.class);
    // The panel must be the expandablelayout library's ExpandableLinearLayout, not a plain
    // LinearLayout.
    target.panelView = Utils.findRequiredViewAsType(source, R.id.program_mode_item_panel, "field 'panelView'", ExpandableLinearLayout.class);
  }

  @Override
  public void unbind() {
    UserProgramModeAdapter.ViewHolder target = this.target;
    // Unbinding a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call stops at the guard.
    this.target = null;

    target.headerView = null;
    target.nameView = null;
    target.burnTimeView = null;
    target.durationHoursView = null;
    target.durationMinutesView = null;
    target.lumensView = null;
    target.reflexContainer = null;
    target.reflexSwitch = null;
    target.enabledSwitch = null;
    target.expandButton = null;
    target.panelView = null;
  }
}
