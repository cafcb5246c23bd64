/*
 * Binds OutNewsFragment's views and string resources from its inflated root view and clears the
 * view fields on unbind. The constructor looks up each required view by id, checking its class
 * where one is given, then reads the strings from the view's resources. unbind works once: it
 * drops the stored fragment, and a second call throws IllegalStateException.
 */
package com.branoro.news.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.news.R;

import binding.util.ViewUtils2;

public class OutNewsFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null means unbind has already run.
   */
  public OutNewsFragment bounceOutNewsFragment;

  @UiThread
  public OutNewsFragment_ViewBinding(OutNewsFragment OutNewsFragment, View view) {
    this.bounceOutNewsFragment = OutNewsFragment;
    // Each lookup passes the id, a field description and, for typed views, the expected class.
    OutNewsFragment.lv_outnews  = ViewUtils2.findRequiredViewAsType(view, R.id.lv_outnews, "field 'lv_outnews'", PullToRefreshListView.class);
    OutNewsFragment.empty_layout = ViewUtils2.findRequiredView(view, R.id.empty_layout, "field 'empty_layout'");
    OutNewsFragment.empty_tv = ViewUtils2.findRequiredViewAsType(view, R.id.empty_tv, "field 'empty_tv'", TextView.class);

    Resources res = view.getContext().getResources();
    // Strings come from the resources of the root view's context.
    OutNewsFragment.no_data = res.getString(R.string.no_data);

    OutNewsFragment.outnews_fdId = res.getString(R.string.outnews_fdId);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutNewsFragment OutNewsFragment = this.bounceOutNewsFragment;
    // Guards against a second unbind.
    if (OutNewsFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.bounceOutNewsFragment = null;
    // Only the view fields are cleared; the string fields keep their values.
    OutNewsFragment.lv_outnews = null;
    OutNewsFragment.empty_layout = null;
    OutNewsFragment.empty_tv = null;
  }
}
