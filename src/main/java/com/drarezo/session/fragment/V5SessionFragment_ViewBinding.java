/*
 * Looks up the refresh layout and the recycler view of V5SessionFragment by id, with a type check,
 * and stores them in its fields. unbind clears them.
 */
package com.drarezo.session.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.wrap.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import binding.util.ViewUtils2;

public class V5SessionFragment_ViewBinding implements Unbinder {
  public V5SessionFragment target;

  @UiThread
  public V5SessionFragment_ViewBinding(V5SessionFragment target, View source) {
    this.target = target;

    target.refreshLayout = ViewUtils2.findViewAsType(source, R.id.pull_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = ViewUtils2.findViewAsType(source, R.id.recycle_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5SessionFragment target = this.target;
    // A second unbind throws, because the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
