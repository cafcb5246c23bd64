/*
 * Binds GroupJoinActivity's five views by id into its public fields and nulls them again on
 * unbind. Each lookup is required, so a layout missing one of these ids fails at bind time.
 */
package com.drarezo.session.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class GroupJoinActivity_ViewBinding implements Unbinder {
  public GroupJoinActivity target;

  @UiThread
  public GroupJoinActivity_ViewBinding(GroupJoinActivity target) {
    // Uses the window's decor view as the root, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupJoinActivity_ViewBinding(GroupJoinActivity target, View source) {
    this.target = target;

    target.groupHeadIv = Utils.findRequiredViewAsType(source, R.id.img_group_head, "field 'groupHeadIv'", ImageView.class);
    target.groupNameTv = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'groupNameTv'", TextView.class);
    target.startToGroupchatBtn = Utils.findRequiredViewAsType(source, R.id.start_to_groupchat, "field 'startToGroupchatBtn'", TextView.class);
    target.quitOrApplyBtn = Utils.findRequiredViewAsType(source, R.id.quit_or_apply, "field 'quitOrApplyBtn'", TextView.class);
    target.departGroupTip = Utils.findRequiredViewAsType(source, R.id.tv_depart_group_tip, "field 'departGroupTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupJoinActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupHeadIv = null;
    target.groupNameTv = null;
    target.startToGroupchatBtn = null;
    target.quitOrApplyBtn = null;
    target.departGroupTip = null;
  }
}
