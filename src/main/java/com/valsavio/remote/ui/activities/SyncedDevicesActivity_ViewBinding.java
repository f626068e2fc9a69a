/*
 * Binds the synced-devices activity's list, pull-to-refresh layout, empty-state container and
 * retry button from a root view, then nulls them again on unbind. The lookups run once in the
 * constructor, and unbind may run only once.
 */
package com.valsavio.remote.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsavio.remote.R;

public final class SyncedDevicesActivity_ViewBinding implements Unbinder {
  private SyncedDevicesActivity target;

  @UiThread
  public SyncedDevicesActivity_ViewBinding(SyncedDevicesActivity target) {
    // Searches the window's decor view, so the content view must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncedDevicesActivity_ViewBinding(SyncedDevicesActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException quoting the field description when the ID is absent
    // or the view has another class.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.synced_devices_root, "field 'rootLayout'", CoordinatorLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.synced_devices_recycler, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.synced_devices_refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.emptyContainer = Utils.findRequiredViewAsType(source, R.id.synced_devices_empty_container, "field 'emptyContainer'", LinearLayout.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.synced_devices_empty_retry_button, "field 'retryButton'", Button.class);
  }

  @Override
  public void unbind() {
    // Taking the target and clearing it first makes a repeated call throw instead of clearing
    // twice.
    SyncedDevicesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.emptyContainer = null;
    target.retryButton = null;
  }
}
