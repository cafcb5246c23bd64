/*
 * ButterKnife binding for V5ChatSettingActivity: it looks up each annotated view by id under a
 * root view, stores it in the activity's public fields, and routes taps on the history and clear
 * rows to clickHistory and clickClear. The clicked views are kept in their own fields so unbind
 * can detach those listeners, and unbind clears every reference exactly once.
 */
package com.drarezo.session.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class V5ChatSettingActivity_ViewBinding implements Unbinder {
  public V5ChatSettingActivity target;

  public View viewHistoryTv;

  public View viewClearLocalTv;

  @UiThread
  public V5ChatSettingActivity_ViewBinding(V5ChatSettingActivity target) {
    // With no root given, lookups search the activity's whole decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public V5ChatSettingActivity_ViewBinding(final V5ChatSettingActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has the wrong type, so the
    // layout and these ids must stay in step.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.linkAppImg = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.link_app_img, "field 'linkAppImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    target.stickySwitch = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.sticky_switch, "field 'stickySwitch'", Switch.class);
    View view = Utils.findRequiredView(source, com.branoro.connect.R.id.history_tv, "field 'historyTv' and method 'clickHistory'");
    target.historyTv = Utils.castView(view, com.branoro.connect.R.id.history_tv, "field 'historyTv'", TextView.class);
    viewHistoryTv = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not open two history
    // screens or two clear dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickHistory(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = Utils.findRequiredView(source, com.branoro.connect.R.id.clear_local_tv, "field 'clearLocalTv' and method 'clickClear'");
    target.clearLocalTv = Utils.castView(view, com.branoro.connect.R.id.clear_local_tv, "field 'clearLocalTv'", TextView.class);
    viewClearLocalTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickClear(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    // Only the view is bound here; its click listener is set in onCreate, not by this binding.
    target.createGroupBtn = Utils.findRequiredView(source, com.branoro.connect.R.id.create_group_btn, "field 'createGroupBtn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatSettingActivity target = this.target;
    // A second unbind call fails here, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.linkAppImg = null;
    target.nameTv = null;
    target.description = null;
    target.arrow = null;
    target.stickySwitch = null;
    target.historyTv = null;
    target.clearLocalTv = null;
    target.createGroupBtn = null;

    viewHistoryTv.setOnClickListener(null);
    viewHistoryTv = null;
    viewClearLocalTv.setOnClickListener(null);
    viewClearLocalTv = null;
  }
}
