/*
 * Assigns the header row's title view to a HeaderViewHolder and clears it again on unbind. Unbind
 * works once: it clears the target first, so a second call throws IllegalStateException.
 */
package com.valsavio.remote.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;

public final class DeviceProgramsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private DeviceProgramsAdapter.HeaderViewHolder target;

  @UiThread
  public DeviceProgramsAdapter$HeaderViewHolder_ViewBinding(DeviceProgramsAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // The lookup fails with a message naming titleView when the source has no matching TextView,
    // so the field is never left null here.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.list_header_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceProgramsAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
