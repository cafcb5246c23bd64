/*
 * Connects an AppFragment to the views under a root view, and later disconnects it. The
 * constructor fills eleven fragment fields. The first eight calls pass an expected class, and the
 * last three keep plain View references. unbind must then run exactly once: it drops the back
 * reference and nulls every field it filled.
 */
package com.drarezo.app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.branoro.connect.R;
import com.branoro.widget.banner.BannerViewOne;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import f.c.e_2;

public class AppFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  public AppFragment fragment;

  @UiThread
  public AppFragment_ViewBinding(AppFragment fragment, View source) {
    this.fragment = fragment;

    // Ids are drawn from three different R classes, so changing a view id means updating the
    // matching R class here.
    fragment.appBarLayout = e_2.f(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    fragment.bv_main = e_2.f(source, com.branoro.out.css.R.id.banner, "field 'bv_main'", BannerViewOne.class);
    fragment.pullRefreshLayout = e_2.f(source, com.branoro.wrap.R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
    fragment.mRecyclerView = e_2.f(source, com.branoro.wrap.R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    fragment.ll_bv_guide = e_2.f(source, com.branoro.wrap.R.id.indicator, "field 'll_bv_guide'", LinearLayout.class);
    fragment.manageButton = e_2.f(source, R.id.btn_add, "field 'manageButton'", TextView.class);
    fragment.cancelBtn = e_2.f(source, com.branoro.wrap.R.id.btn_cancel, "field 'cancelBtn'", TextView.class);
    fragment.appLayout = e_2.f(source, R.id.fragment_app, "field 'appLayout'", LinearLayout.class);
    // These three calls take no class argument, so the fields stay plain View references.
    fragment.btnMore = e_2.e(source, com.branoro.out.css.R.id.btn_more, "field 'btnMore'");
    fragment.cateTitle = e_2.e(source, R.id.cate_title, "field 'cateTitle'");
    fragment.normalTitle = e_2.e(source, R.id.normal_title, "field 'normalTitle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppFragment fragment = this.fragment;
    // A second unbind hits this check and throws instead of silently repeating.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.appBarLayout = null;
    fragment.bv_main = null;
    fragment.pullRefreshLayout = null;
    fragment.mRecyclerView = null;
    fragment.ll_bv_guide = null;
    fragment.manageButton = null;
    fragment.cancelBtn = null;
    fragment.appLayout = null;
    fragment.btnMore = null;
    fragment.cateTitle = null;
    fragment.normalTitle = null;
  }
}
