/*
 * Binds the program-screen activity's view fields to views found by resource ID, and later clears
 * them. The constructor fills every field from one root view and stops with an error if any ID is
 * missing or has the wrong class. unbind nulls the same fields and may run only once. The fields
 * cover a toolbar, the root layout, one header text, and three matching groups (high, medium,
 * low), each with a container and four text views.
 */
package com.valsavio.remote.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;
import com.valsavio.remote.ui.views.AppToolbar;

public final class StandardProgramActivity_ViewBinding implements Unbinder {
  /**
   * Set only between binding and unbind; null afterwards marks the bindings as cleared.
   */
  private StandardProgramActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set, or the
   * required lookups fail.
   */
  @UiThread
  public StandardProgramActivity_ViewBinding(StandardProgramActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any root view works if it contains every ID below. Each lookup throws IllegalStateException
   * naming the quoted field when the view is missing or is not of the requested class.
   */
  @UiThread
  public StandardProgramActivity_ViewBinding(StandardProgramActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", AppToolbar.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.standard_program_root, "field 'rootLayout'", CoordinatorLayout.class);
    // This single header text view sits outside the three level groups.
    target.reflexHeader = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_header_item_reflex, "field 'reflexHeader'", TextView.class);
    // The high, medium and low groups each bind the same five roles, so adding a level means five
    // more lookups here and five more clears in unbind.
    target.highContainer = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_high_container, "field 'highContainer'", ViewGroup.class);
    target.highNameView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_high_item_name, "field 'highNameView'", TextView.class);
    target.highBurnTimeView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_high_item_burn_time, "field 'highBurnTimeView'", TextView.class);
    target.highLumensView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_high_item_lumens, "field 'highLumensView'", TextView.class);
    target.highReflexView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_high_item_reflex, "field 'highReflexView'", TextView.class);
    target.mediumContainer = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_medium_container, "field 'mediumContainer'", ViewGroup.class);
    target.mediumNameView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_medium_item_name, "field 'mediumNameView'", TextView.class);
    target.mediumBurnTimeView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_medium_item_burn_time, "field 'mediumBurnTimeView'", TextView.class);
    target.mediumLumensView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_medium_item_lumens, "field 'mediumLumensView'", TextView.class);
    target.mediumReflexView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_medium_item_reflex, "field 'mediumReflexView'", TextView.class);
    target.lowContainer = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_low_container, "field 'lowContainer'", ViewGroup.class);
    target.lowNameView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_low_item_name, "field 'lowNameView'", TextView.class);
    target.lowBurnTimeView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_low_item_burn_time, "field 'lowBurnTimeView'", TextView.class);
    target.lowLumensView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_low_item_lumens, "field 'lowLumensView'", TextView.class);
    target.lowReflexView = Utils.findRequiredViewAsType(source, R.id.standard_program_mode_low_item_reflex, "field 'lowReflexView'", TextView.class);
  }

  /**
   * Reads the target and nulls it before clearing fields, so a second call sees null and throws
   * instead of touching the activity again.
   */
  @Override
  public void unbind() {
    StandardProgramActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field set in the constructor, in the same order. A field added there must also
    // be cleared here, or the activity keeps a view reference after unbinding.
    target.toolbar = null;
    target.rootLayout = null;
    target.reflexHeader = null;
    target.highContainer = null;
    target.highNameView = null;
    target.highBurnTimeView = null;
    target.highLumensView = null;
    target.highReflexView = null;
    target.mediumContainer = null;
    target.mediumNameView = null;
    target.mediumBurnTimeView = null;
    target.mediumLumensView = null;
    target.mediumReflexView = null;
    target.lowContainer = null;
    target.lowNameView = null;
    target.lowBurnTimeView = null;
    target.lowLumensView = null;
    target.lowReflexView = null;
  }
}
