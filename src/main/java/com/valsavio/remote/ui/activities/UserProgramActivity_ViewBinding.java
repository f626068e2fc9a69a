/*
 * Binds the user-program activity's toolbar, root layout, modes list, and a single-select flash
 * toggle group with its three marker buttons, and clears them on unbind. The constructor must run
 * after the content view exists, and unbind may run only once after that.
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
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.MarkerButton;

public final class UserProgramActivity_ViewBinding implements Unbinder {
  private UserProgramActivity target;

  @UiThread
  public UserProgramActivity_ViewBinding(UserProgramActivity target) {
    // Uses the activity window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProgramActivity_ViewBinding(UserProgramActivity target, View source) {
    this.target = target;

    // The toolbar uses the same app_toolbar ID as the standard program screen's binding, so this
    // activity's layout must also include that toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", AppToolbar.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.user_program_root, "field 'rootLayout'", CoordinatorLayout.class);
    target.modesRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_program_modes_recycler, "field 'modesRecyclerView'", RecyclerView.class);
    // The three flash buttons are bound apart from their group, so each can be reached directly.
    // The lookup fails if any of them is not a MarkerButton.
    target.flashToggleGroup = Utils.findRequiredViewAsType(source, R.id.user_program_flash_toggle_group, "field 'flashToggleGroup'", SingleSelectToggleGroup.class);
    target.flashModeOffButton = Utils.findRequiredViewAsType(source, R.id.user_program_flash_off, "field 'flashModeOffButton'", MarkerButton.class);
    target.flashModeNormalButton = Utils.findRequiredViewAsType(source, R.id.user_program_flash_normal, "field 'flashModeNormalButton'", MarkerButton.class);
    target.flashModeDaybrightButton = Utils.findRequiredViewAsType(source, R.id.user_program_flash_daybright, "field 'flashModeDaybrightButton'", MarkerButton.class);
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran, so this throws IllegalStateException.
    UserProgramActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Matches the constructor's seven assignments one for one.
    target.toolbar = null;
    target.rootLayout = null;
    target.modesRecyclerView = null;
    target.flashToggleGroup = null;
    target.flashModeOffButton = null;
    target.flashModeNormalButton = null;
    target.flashModeDaybrightButton = null;
  }
}
