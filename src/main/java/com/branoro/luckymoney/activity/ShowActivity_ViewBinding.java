/*
 * Wires ShowActivity to its layout. Six views are looked up in a root view and assigned to the
 * activity's fields, taps on the back view are routed to clickBack, and six strings are copied
 * from resources. backView keeps the tapped view so that unbind can detach its listener while
 * clearing the view fields.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ShowActivity_ViewBinding implements Unbinder {
  public ShowActivity target;

  public View backView;

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target) {
    // Using the decor view as the root requires the activity's content view to be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowActivity_ViewBinding(final ShowActivity target, View source) {
    this.target = target;

    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
    target.lm_show_footerbt = Utils.findRequiredViewAsType(source, R.id.lm_show_footerbt, "field 'lm_show_footerbt'", TextView.class);
    target.show_layout = Utils.findRequiredView(source, R.id.show_layout, "field 'show_layout'");
    target.title_layout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'title_layout'", RelativeLayout.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    // The description names the method, so a missing back_tv fails with a message that points at
    // clickBack.
    View back_tv = Utils.findRequiredView(source, R.id.back_tv, "method 'clickBack'");
    backView = back_tv;
    // DebouncingOnClickListener drops rapid repeat taps, so clickBack is not run several times for
    // one burst of taps.
    back_tv.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The listener captures target, which is why unbind removes the listener.
        target.clickBack();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.lm_luckymoney_detail = res.getString(R.string.lm_luckymoney_detail);
    target.lm_whose_luckymoney = res.getString(R.string.lm_whose_luckymoney);
    target.lm_whose_directional_luckymoney = res.getString(R.string.lm_whose_directional_luckymoney);
    target.lm_already_got = res.getString(R.string.lm_already_got);
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
    target.lm_show_direct_members = res.getString(R.string.lm_show_direct_members);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowActivity target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty_layout = null;
    target.pullToRefreshListView = null;
    target.lm_show_footerbt = null;
    target.show_layout = null;
    target.title_layout = null;
    target.title_tv = null;

    // Removing the listener drops the view's hold on the activity through the captured target. The
    // string fields stay set.
    backView.setOnClickListener(null);
    backView = null;
  }
}
