/*
 * Fills the fragment's view fields by looking up each view id in the inflated layout and casting
 * it to the field's type, and clears those fields again on unbind. The constructor fills all seven
 * fields in one pass; unbind may be called once, after which the binding holds no target.
 */
package com.drarezo.found.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FoundWebFragment_ViewBinding implements Unbinder {
  public FoundWebFragment target;

  /**
   * Runs on the UI thread and passes each field's name along with its id to the lookup helper.
   */
  @UiThread
  public FoundWebFragment_ViewBinding(FoundWebFragment target, View source) {
    this.target = target;

    target.drag_layout = ViewUtils2.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", RelativeLayout.class);
    target.loading_tv = ViewUtils2.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    target.container = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.container, "field 'container'", RelativeLayout.class);
    target.progress_bar = ViewUtils2.findRequiredViewAsType(source, com.branoro.out.css.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.loadingLayout = ViewUtils2.findRequiredView(source, com.branoro.wrap.R.id.loading_layout, "field 'loadingLayout'");
    target.loadingPb = ViewUtils2.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", MaterialProgressBar.class);
    target.mc_common_title_rl = ViewUtils2.findRequiredView(source, R.id.mc_common_title_rl, "field 'mc_common_title_rl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FoundWebFragment target = this.target;
    // A second unbind throws IllegalStateException because the first cleared target; nulling each
    // field drops the fragment's references to the old views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drag_layout = null;
    target.loading_tv = null;
    target.container = null;
    target.progress_bar = null;
    target.loadingLayout = null;
    target.loadingPb = null;
    target.mc_common_title_rl = null;
  }
}
