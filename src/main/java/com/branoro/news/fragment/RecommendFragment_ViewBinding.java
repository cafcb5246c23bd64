/*
 * Binds RecommendFragment's views and string resources from its inflated root view and clears the
 * view fields on unbind. The constructor looks up each required view by id, checking its class
 * where one is given, and reads the two strings from the view's resources. unbind works once: it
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

public class RecommendFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null means the bindings were already cleared.
   */
  public RecommendFragment bounceRecommendFragment;

  @UiThread
  public RecommendFragment_ViewBinding(RecommendFragment RecommendFragment, View view) {
    this.bounceRecommendFragment = RecommendFragment;
    // Each lookup passes the id, a field description and, for typed views, the expected class.
    RecommendFragment.lv_recommend  = ViewUtils2.findRequiredViewAsType(view, R.id.lv_recommend, "field 'lv_recommend'", PullToRefreshListView.class);
    RecommendFragment.empty_layout = ViewUtils2.findRequiredView(view, R.id.empty_layout, "field 'empty_layout'");
    RecommendFragment.empty_tv = ViewUtils2.findRequiredViewAsType(view, R.id.empty_tv, "field 'empty_tv'", TextView.class);

    Resources res = view.getContext().getResources();
    // Both strings come from the resources of the root view's context.
    RecommendFragment.pages_fdId = res.getString(R.string.pages_fdId);
    RecommendFragment.base_url = res.getString(R.string.base_url);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendFragment RecommendFragment = this.bounceRecommendFragment;
    // Guards against a second unbind.
    if (RecommendFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.bounceRecommendFragment = null;
    // Only the view fields are cleared; pages_fdId and base_url keep their values.
    RecommendFragment.lv_recommend = null;
    RecommendFragment.empty_layout = null;
    RecommendFragment.empty_tv = null;
  }
}
