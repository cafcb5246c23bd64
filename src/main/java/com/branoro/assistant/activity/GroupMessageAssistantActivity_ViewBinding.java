/*
 * Wires GroupMessageAssistantActivity's views, two strings and the create-button click handler
 * from a root view, and clears them again in unbind. The one-argument constructor uses the
 * window's decor view as that root. findRequiredView throws when a view is absent, naming the
 * field and method in its message.
 */
package com.branoro.assistant.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GroupMessageAssistantActivity_ViewBinding implements Unbinder {
  public GroupMessageAssistantActivity target;

  /**
   * Kept so unbind can still detach the click listener after the target's fields are cleared.
   */
  public View createGroupMessageView;

  @UiThread
  public GroupMessageAssistantActivity_ViewBinding(GroupMessageAssistantActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupMessageAssistantActivity_ViewBinding(final GroupMessageAssistantActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.create_group_message, "field 'create_group_message' and method 'clickCreateGroupMessage'");
    target.create_group_message = view;
    createGroupMessageView = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after the previous one; each
    // accepted click runs clickCreateGroupMessage between NBS enter and exit calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        NBSActionInstrumentation.onClickEventEnter(clicked);
        target.clickCreateGroupMessage();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    target.pull_to_refresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pull_to_refresh'", PullToRefreshListView.class);
    target.layout_assistant_container = Utils.findRequiredView(source, R.id.layout_assistant_container, "field 'layout_assistant_container'");
    Context context = source.getContext();
    Resources res = context.getResources();
    target.group_send_assistant = res.getString(R.string.group_send_assistant);
    target.group_assistant_no_more_data = res.getString(R.string.group_assistant_no_more_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMessageAssistantActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the string fields keep their values.
    target.create_group_message = null;
    target.pull_to_refresh = null;
    target.layout_assistant_container = null;

    createGroupMessageView.setOnClickListener(null);
    createGroupMessageView = null;
  }
}
