/*
 * Binds nine views into CcsOtherModuleWebFragment by resource id and nulls them on unbind. It has
 * no loading_progress or layout_loading, and the toolbar is optional. unbind is single-use and
 * throws if repeated.
 */
package com.drarezo.ccs.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class CcsOtherModuleWebFragment_ViewBinding implements Unbinder {
  /**
   * Live fragment reference; unbind sets it to null to mark the bindings as cleared.
   */
  public CcsOtherModuleWebFragment target;

  @UiThread
  public CcsOtherModuleWebFragment_ViewBinding(CcsOtherModuleWebFragment target, View source) {
    this.target = target;

    // Required lookups throw from Utils, naming the field, when the id is missing or the view has
    // another class.
    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, com.exmidea.R.id.container, "field 'container'", RelativeLayout.class);
    target.goback_iv = Utils.findRequiredViewAsType(source, R.id.goback_iv, "field 'goback_iv'", ImageView.class);
    target.drag_layout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", CoordinatorLayout.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.loading_bg = Utils.findRequiredViewAsType(source, R.id.loading_bg, "field 'loading_bg'", RelativeLayout.class);
    target.re_loading_btn = Utils.findRequiredViewAsType(source, R.id.re_loading_btn, "field 're_loading_btn'", Button.class);
    // Optional: toolbar becomes null when the layout lacks this id, so uses of it in the fragment
    // need a null check.
    target.toolbar = Utils.findOptionalViewAsType(source, com.branoro.wrap.R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CcsOtherModuleWebFragment target = this.target;
    // Reached on any second unbind, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that later calls hit the guard above.
    this.target = null;

    // Only the nine fields bound above are reset; nothing else on the fragment is touched.
    target.loading_tv = null;
    target.loading_img = null;
    target.container = null;
    target.goback_iv = null;
    target.drag_layout = null;
    target.progress_bar = null;
    target.loading_bg = null;
    target.re_loading_btn = null;
    target.toolbar = null;
  }
}
