/*
 * Binds AppStoreFragment's refresh list and empty-state view from a root view; unbind drops the
 * fragment reference, then nulls both fields.
 */
package com.drarezo.app.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.wrap.R;

import f.c.e_2;

public class AppStoreFragment_ViewBinding implements Unbinder {
  public AppStoreFragment fragment;

  @UiThread
  public AppStoreFragment_ViewBinding(AppStoreFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mRefreshLayout = e_2.f(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", PullToRefreshRecyclerView.class);
    // emptyLayout stays a plain View, and its id comes from a different R class than the list's
    // id.
    fragment.emptyLayout = e_2.e(source, com.exmidea.R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppStoreFragment fragment = this.fragment;
    // Unbinding twice throws.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.mRefreshLayout = null;
    fragment.emptyLayout = null;
  }
}
