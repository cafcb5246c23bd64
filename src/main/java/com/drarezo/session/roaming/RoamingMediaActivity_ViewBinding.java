/*
 * Binds the media grid, the bottom bar, and the bar's forward, favorite and download buttons of
 * RoamingMediaActivity by looking them up under a root view, and nulls those fields again on
 * unbind.
 */
package com.drarezo.session.roaming;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class RoamingMediaActivity_ViewBinding implements Unbinder {
  public RoamingMediaActivity target;

  @UiThread
  public RoamingMediaActivity_ViewBinding(RoamingMediaActivity target) {
    // Uses the decor view as the root, so the content view must already be set, as onCreate does
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamingMediaActivity_ViewBinding(RoamingMediaActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws an exception that names the field.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.forwardBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.forward_btn, "field 'forwardBtn'", ImageButton.class);
    target.favBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.fav_btn, "field 'favBtn'", ImageButton.class);
    target.downloadBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.download_btn, "field 'downloadBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamingMediaActivity target = this.target;
    // A second unbind throws here, because target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.bottomBar = null;
    target.forwardBtn = null;
    target.favBtn = null;
    target.downloadBtn = null;
  }
}
