/*
 * Looks up the four views of a program row, assigns them to a ProgramViewHolder, and nulls them
 * all on unbind. The target reference acts as a one-shot guard: unbind clears it before touching
 * the fields, so a repeated call throws IllegalStateException.
 */
package com.valsavio.remote.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;

public final class DeviceProgramsAdapter$ProgramViewHolder_ViewBinding implements Unbinder {
  private DeviceProgramsAdapter.ProgramViewHolder target;

  @UiThread
  public DeviceProgramsAdapter$ProgramViewHolder_ViewBinding(DeviceProgramsAdapter.ProgramViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with a message naming its field if the row lacks that id or the view has
    // the wrong type, so a bad layout shows up at binding time.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.program_name, "field 'nameView'", TextView.class);
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.program_button, "field 'buttonView'", ImageButton.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.program_icon, "field 'iconView'", ImageView.class);
    // The view with id program_sync_switch is bound as a RadioButton, so it must be one in the
    // layout.
    target.enabledRadioButton = Utils.findRequiredViewAsType(source, R.id.program_sync_switch, "field 'enabledRadioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    DeviceProgramsAdapter.ProgramViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.buttonView = null;
    target.iconView = null;
    target.enabledRadioButton = null;
  }
}
