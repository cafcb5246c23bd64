/*
 * Connects SendedActivity to its layout. It looks up the pull-to-refresh list and the empty layout
 * in a root view and reads three strings from resources into the activity's fields. unbind later
 * clears only the two view fields.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;

public class SendedActivity_ViewBinding implements Unbinder {
  public SendedActivity target;

  @UiThread
  public SendedActivity_ViewBinding(SendedActivity target) {
    // With only the activity given, its window's decor view is the search root, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendedActivity_ViewBinding(SendedActivity target, View source) {
    this.target = target;

    // A missing id makes the lookup fail with an exception that names the field in its
    // description.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    Context context = source.getContext();
    Resources res = context.getResources();
    target.lm_my_send_luckymoney = res.getString(R.string.lm_my_send_luckymoney);
    target.lm_total_sended = res.getString(R.string.lm_total_sended);
    target.lm_spread_year = res.getString(R.string.lm_spread_year);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendedActivity target = this.target;
    // target is nulled before the fields, so a second unbind throws instead of running twice. The
    // string fields are left as they are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.empty_layout = null;
  }
}
