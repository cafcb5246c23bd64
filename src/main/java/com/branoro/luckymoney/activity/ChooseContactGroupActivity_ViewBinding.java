/*
 * Butter Knife binding for ChooseContactGroupActivity: it assigns the activity's required views
 * and two format strings, and sends clicks on btn_sure to sure(). ButterKnife.bind(this) in
 * onCreate creates it, and unbind detaches the click listener and nulls the view fields.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.branoro.luckymoney.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChooseContactGroupActivity_ViewBinding implements Unbinder {
  public ChooseContactGroupActivity target;

  public View viewBtnSure;

  @UiThread
  public ChooseContactGroupActivity_ViewBinding(ChooseContactGroupActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseContactGroupActivity_ViewBinding(final ChooseContactGroupActivity target, View source) {
    this.target = target;

    View view;
    target.ll_selecteds = Utils.findRequiredViewAsType(source, R.id.ll_selecteds, "field 'll_selecteds'", RecyclerView.class);
    target.gv_members = Utils.findRequiredViewAsType(source, R.id.gv_members, "field 'gv_members'", PullToRefreshGridView.class);
    // A single lookup serves both the field and the click handler; the description names both, so
    // a missing id reports each.
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btn_sure' and method 'sure'");
    target.btn_sure = Utils.castView(view, R.id.btn_sure, "field 'btn_sure'", Button.class);
    viewBtnSure = view;
    // The debouncing listener ignores repeat clicks until the main thread re-enables it, so a fast
    // double tap calls sure() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.sure();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.search_tv = Utils.findRequiredViewAsType(source, R.id.search_tv, "field 'search_tv'", EditText.class);

    Resources res = source.getContext().getResources();
    // Both strings are read from the root view's context resources; unbind leaves them set.
    target.lm_tips_choose_ok = res.getString(R.string.lm_tips_choose_ok);
    target.lm_tips_choose_limit = res.getString(R.string.lm_tips_choose_limit);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseContactGroupActivity target = this.target;
    // The target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_selecteds = null;
    target.gv_members = null;
    target.btn_sure = null;
    target.empty_layout = null;
    target.search_tv = null;

    // viewBtnSure is kept only so that this listener can be removed here.
    viewBtnSure.setOnClickListener(null);
    viewBtnSure = null;
  }
}
