/*
 * Binds the same eleven views into CcsEngineerModuleWebFragment as the base binding does, looking
 * each up by resource id in the source view, and nulls them again in unbind. The one difference is
 * the toolbar, which is optional here, so a layout without it still binds. unbind may run once; a
 * second call throws IllegalStateException.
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

public class CcsEngineerModuleWebFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null is the marker that bindings are gone.
   */
  public CcsEngineerModuleWebFragment target;

  @UiThread
  public CcsEngineerModuleWebFragment_ViewBinding(CcsEngineerModuleWebFragment target,
      View source) {
    this.target = target;

    // A missing or wrongly typed view makes this required lookup throw, naming the field in the
    // message; lookups above it have already been stored.
    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, com.exmidea.R.id.container, "field 'container'", RelativeLayout.class);
    target.goback_iv = Utils.findRequiredViewAsType(source, R.id.goback_iv, "field 'goback_iv'", ImageView.class);
    target.drag_layout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", CoordinatorLayout.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.loading_progress, "field 'loading_progress'", MaterialProgressBar.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.loading_bg = Utils.findRequiredViewAsType(source, R.id.loading_bg, "field 'loading_bg'", RelativeLayout.class);
    target.re_loading_btn = Utils.findRequiredViewAsType(source, R.id.re_loading_btn, "field 're_loading_btn'", Button.class);
    // findOptionalViewAsType leaves toolbar null when the layout has no such id, so code in the
    // fragment that touches toolbar must handle null.
    target.toolbar = Utils.findOptionalViewAsType(source, com.branoro.wrap.R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CcsEngineerModuleWebFragment target = this.target;
    // Guard against double unbind: after the first call target is null, so the second call lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the state reads as unbound even while the fields below are being reset.
    this.target = null;

    // Each bound field is set back to null so the fragment no longer points at the views.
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
