/*
 * Binds eleven views of CcsModuleWebFragment by resource id from the source view and clears them
 * on unbind. Unlike the engineer and other-module bindings, every lookup here, toolbar included,
 * is required, so inflating a layout that lacks any of these ids fails at construction. Call
 * unbind once per binding; after that, target is null and another call throws.
 */
package com.drarezo.ccs.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CcsModuleWebFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeated call.
   */
  public CcsModuleWebFragment target;

  @UiThread
  public CcsModuleWebFragment_ViewBinding(CcsModuleWebFragment target, View source) {
    this.target = target;

    // Required lookup: an absent id or a view of another class throws from Utils with the field
    // description quoted, so the fragment never receives a null for this field from here.
    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
    // This id and several below come from other R classes, so views from those packages must be
    // present in the same inflated layout.
    target.container = Utils.findRequiredViewAsType(source, com.exmidea.R.id.container, "field 'container'", RelativeLayout.class);
    target.goback_iv = Utils.findRequiredViewAsType(source, R.id.goback_iv, "field 'goback_iv'", ImageView.class);
    target.drag_layout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", CoordinatorLayout.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.loading_progress, "field 'loading_progress'", MaterialProgressBar.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.loading_bg = Utils.findRequiredViewAsType(source, R.id.loading_bg, "field 'loading_bg'", RelativeLayout.class);
    target.re_loading_btn = Utils.findRequiredViewAsType(source, R.id.re_loading_btn, "field 're_loading_btn'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CcsModuleWebFragment target = this.target;
    // Throws IllegalStateException when unbind has already run once for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the guard above catches every later call.
    this.target = null;

    // Resetting all eleven fields drops the fragment's references to the view tree.
    target.loading_tv = null;
    target.loading_img = null;
    target.container = null;
    target.goback_iv = null;
    target.drag_layout = null;
    target.progress_bar = null;
    target.loading_progress = null;
    target.layout_loading = null;
    target.loading_bg = null;
    target.re_loading_btn = null;
    target.toolbar = null;
  }
}
