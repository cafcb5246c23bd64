/*
 * Binds WorkplaceFragmentV2's refresh layout, card list, title view and more button from a root
 * view; unbind releases them and may run only once.
 */
package com.drarezo.app.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.wrap.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import f.c.e_2;

public class WorkplaceFragmentV2_ViewBinding implements Unbinder {
  public WorkplaceFragmentV2 fragment;

  @UiThread
  public WorkplaceFragmentV2_ViewBinding(WorkplaceFragmentV2 fragment, View source) {
    this.fragment = fragment;

    // The first two calls pass an expected class, while cateTitle and btnMore stay plain Views.
    fragment.pullRefreshLayout = e_2.f(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
    fragment.mRecyclerView = e_2.f(source, com.branoro.connect.R.id.card_list, "field 'mRecyclerView'", RecyclerView.class);
    fragment.cateTitle = e_2.e(source, com.branoro.connect.R.id.cate_title, "field 'cateTitle'");
    fragment.btnMore = e_2.e(source, com.branoro.out.css.R.id.btn_more, "field 'btnMore'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkplaceFragmentV2 fragment = this.fragment;
    // A null fragment means unbind already ran, so a repeat call throws.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    // Nulling every field leaves the fragment holding no views after unbinding.
    fragment.pullRefreshLayout = null;
    fragment.mRecyclerView = null;
    fragment.cateTitle = null;
    fragment.btnMore = null;
  }
}
