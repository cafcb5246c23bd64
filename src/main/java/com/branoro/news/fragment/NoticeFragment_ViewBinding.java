/*
 * Connects NoticeFragment's annotated fields to its layout. The list, the empty layout and the
 * empty text view are required by id and fail fast if absent, while no_notice and notice_fdId are
 * read from the view context's resources. unbind nulls the three view references but keeps the
 * strings, and because target is cleared first, a second unbind throws IllegalStateException.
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

public class NoticeFragment_ViewBinding implements Unbinder {
  public NoticeFragment target;

  @UiThread
  public NoticeFragment_ViewBinding(NoticeFragment target, View source) {
    this.target = target;

    target.lv_notice = Utils.findRequiredViewAsType(source, R.id.lv_notice, "field 'lv_notice'", PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'empty_tv'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.no_notice = res.getString(R.string.no_notice);
    // notice_fdId must be resolved here, because NoticeFragment sends it with its first request.
    target.notice_fdId = res.getString(R.string.notice_fdId);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_notice = null;
    target.empty_layout = null;
    target.empty_tv = null;
  }
}
