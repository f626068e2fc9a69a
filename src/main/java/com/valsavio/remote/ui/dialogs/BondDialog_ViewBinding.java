/*
 * Binds the bond dialog's progress container, message text and status text inside a given view,
 * and releases them on unbind.
 */
package com.valsavio.remote.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;

public final class BondDialog_ViewBinding implements Unbinder {
  private BondDialog target;

  /**
   * This two-argument form is the only constructor, so the caller must pass the dialog's inflated
   * view. If any of the three IDs is missing, it throws.
   */
  @UiThread
  public BondDialog_ViewBinding(BondDialog target, View source) {
    this.target = target;

    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.dialog_bond_progress_container, "field 'progressContainer'", ViewGroup.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.dialog_bond_message, "field 'messageView'", TextView.class);
    target.bondStatusView = Utils.findRequiredViewAsType(source, R.id.dialog_bond_status, "field 'bondStatusView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second call throws because the target was already nulled.
    BondDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressContainer = null;
    target.messageView = null;
    target.bondStatusView = null;
  }
}
