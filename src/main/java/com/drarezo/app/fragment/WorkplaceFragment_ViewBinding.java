/*
 * Binds the fragment's view fields and releases them for ButterKnife's Unbinder contract. The
 * constructor fills each field of the target by passing the source view, a resource id drawn from
 * several R classes, and a description naming the field to e_2; typed fields also pass their
 * expected class. unbind() later sets every one of those fields back to null and detaches the
 * target, so the two methods must stay in step whenever a field is added or removed.
 */
package com.drarezo.app.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.out.css.R;
import com.branoro.widget.banner.BannerViewOne;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import f.c.e_2;

public class WorkplaceFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind(); null afterwards, which is how a second unbind() is
   * detected.
   */
  public WorkplaceFragment target;

  @UiThread
  public WorkplaceFragment_ViewBinding(WorkplaceFragment target, View source) {
    this.target = target;

    target.bv_main = e_2.f(source, R.id.banner, "field 'bv_main'", BannerViewOne.class);
    target.pullRefreshLayout = e_2.f(source, com.branoro.wrap.R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = e_2.f(source, com.branoro.wrap.R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.ll_bv_guide = e_2.f(source, com.branoro.wrap.R.id.indicator, "field 'll_bv_guide'", LinearLayout.class);
    target.appLayout = e_2.f(source, com.branoro.connect.R.id.fragment_app, "field 'appLayout'", LinearLayout.class);
    // Fields bound through e_2.e pass no class argument, unlike those bound through e_2.f.
    target.btnMore = e_2.e(source, R.id.btn_more, "field 'btnMore'");
    target.cateTitle = e_2.e(source, com.branoro.connect.R.id.cate_title, "field 'cateTitle'");
    target.normalTitle = e_2.e(source, com.branoro.connect.R.id.normal_title, "field 'normalTitle'");
    target.weexList = e_2.f(source, com.branoro.connect.R.id.weex_list, "field 'weexList'", LinearLayout.class);
    target.empty_layout = e_2.e(source, com.exmidea.R.id.empty_layout, "field 'empty_layout'");
    target.empty_view = e_2.e(source, com.branoro.wrap.R.id.empty_view, "field 'empty_view'");
    target.banner_layout = e_2.e(source, R.id.banner_layout, "field 'banner_layout'");
    target.scrollView = e_2.f(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkplaceFragment target = this.target;
    // unbind() may run only once per binding; a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so this binding no longer keeps the fragment
    // reachable.
    this.target = null;

    target.bv_main = null;
    target.pullRefreshLayout = null;
    target.mRecyclerView = null;
    target.ll_bv_guide = null;
    target.appLayout = null;
    target.btnMore = null;
    target.cateTitle = null;
    target.normalTitle = null;
    target.weexList = null;
    target.empty_layout = null;
    target.empty_view = null;
    target.banner_layout = null;
    target.scrollView = null;
  }
}
