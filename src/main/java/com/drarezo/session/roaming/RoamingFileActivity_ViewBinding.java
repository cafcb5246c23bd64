/*
 * Connects RoamingFileActivity's list field to the RecyclerView found by id in the decor view or a
 * given root. It fails at bind time if the view is missing or of another type, and clears the
 * field again on unbind.
 */
package com.drarezo.session.roaming;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class RoamingFileActivity_ViewBinding implements Unbinder {
  public RoamingFileActivity target;

  @UiThread
  public RoamingFileActivity_ViewBinding(RoamingFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamingFileActivity_ViewBinding(RoamingFileActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  /**
   * A second unbind throws, since target is nulled on the first.
   */
  @Override
  @CallSuper
  public void unbind() {
    RoamingFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
