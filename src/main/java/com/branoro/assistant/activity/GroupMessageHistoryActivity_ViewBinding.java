/*
 * Wires GroupMessageHistoryActivity's list view and three strings from a root view, using the
 * window's decor view when only the activity is given. findRequiredViewAsType throws if the view
 * is absent or not a PullToRefreshListView.
 */
package com.branoro.assistant.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;

public class GroupMessageHistoryActivity_ViewBinding implements Unbinder {
  public GroupMessageHistoryActivity target;

  @UiThread
  public GroupMessageHistoryActivity_ViewBinding(GroupMessageHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupMessageHistoryActivity_ViewBinding(GroupMessageHistoryActivity target, View source) {
    this.target = target;

    target.pull_to_refresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pull_to_refresh'", PullToRefreshListView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.groupSendAssistant = res.getString(R.string.group_send_assistant);
    target.createGroupSend = res.getString(R.string.create_group_send);
    target.group_assistant_no_more_data = res.getString(R.string.group_assistant_no_more_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMessageHistoryActivity target = this.target;
    // A second unbind throws, since the first clears target; only pull_to_refresh is nulled, and
    // the string fields keep their values.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pull_to_refresh = null;
  }
}
