/*
 * Looks up eleven views in the given source view by resource id and stores each in a field of
 * CcsBaseModuleWebFragment; unbind later clears those same fields. The ids come from several R
 * classes, so the inflated layout must contain a matching view for each of them. Create one
 * instance per inflated view, and call unbind at most once, since a second call throws.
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

public class CcsBaseModuleWebFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment while the bindings are live; null means unbind has already run.
   */
  public CcsBaseModuleWebFragment target;

  @UiThread
  public CcsBaseModuleWebFragment_ViewBinding(CcsBaseModuleWebFragment target, View source) {
    this.target = target;

    // Every lookup here is required: if the id is absent from source or the view is not of the
    // given class, ButterKnife's Utils throws with the quoted field description in its message.
    // Fields assigned before the failing lookup stay set.
    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
    // This id comes from a different R class than most of its neighbours, so the layout has to
    // include that package's view.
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
    CcsBaseModuleWebFragment target = this.target;
    // A repeated unbind fails loudly instead of silently clearing an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later call trips the guard above.
    this.target = null;

    // Nulling each field stops the fragment from holding the views after unbind.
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
