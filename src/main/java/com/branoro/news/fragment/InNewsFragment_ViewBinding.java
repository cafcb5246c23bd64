/*
 * Attaches InNewsFragment's annotated fields to the inflated view. The constructor looks up the
 * list, the empty layout and the empty text view by id, failing if a required id is missing, and
 * loads the two bound strings from resources. unbind clears only the view fields and leaves the
 * strings; a second call throws because target is already null.
 */
package com.branoro.news.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.news.R;

public class InNewsFragment_ViewBinding implements Unbinder {
  public InNewsFragment target;

  @UiThread
  public InNewsFragment_ViewBinding(InNewsFragment target, View source) {
    this.target = target;

    target.lv_innews = Utils.findRequiredViewAsType(source, R.id.lv_innews, "field 'lv_innews'", PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'empty_tv'", TextView.class);

    // The strings come from the source view's context, so they follow that context's resource
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.no_data = res.getString(R.string.no_data);
    target.innews_fdId = res.getString(R.string.innews_fdId);
  }

  @Override
  @CallSuper
  public void unbind() {
    InNewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_innews = null;
    target.empty_layout = null;
    target.empty_tv = null;
  }
}
