/*
 * Assigns V5ChatFragment's view fields from a root view chosen by the caller and nulls them on
 * unbind, after which the fragment no longer holds those views.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5ChatFragment_ViewBinding implements Unbinder {
  public V5ChatFragment target;

  /**
   * Only this two-argument constructor exists, so unlike the activity binding there is no
   * decor-view default; every id below must lie under source.
   */
  @UiThread
  public V5ChatFragment_ViewBinding(V5ChatFragment target, View source) {
    this.target = target;

    target.chatListView = ViewUtils2.findRequiredViewAsType(source, R.id.chat_list_view, "field 'chatListView'", RecyclerView.class);
    target.chatUnreadTv = ViewUtils2.findRequiredViewAsType(source, R.id.chat_unread_tv, "field 'chatUnreadTv'", TextView.class);
    // The unread, tips and new-message layouts are taken as plain views, with no class check.
    target.chatUnreadLayout = ViewUtils2.findRequiredView(source, R.id.chat_unread_layout, "field 'chatUnreadLayout'");
    target.chatTipsHeadIv = ViewUtils2.findRequiredViewAsType(source, R.id.chat_tips_head_iv, "field 'chatTipsHeadIv'", ImageView.class);
    target.chatTipsLayout = ViewUtils2.findRequiredView(source, R.id.chat_tips_layout, "field 'chatTipsLayout'");
    target.chatNewMsgTv = ViewUtils2.findRequiredViewAsType(source, R.id.chat_new_msg_tv, "field 'chatNewMsgTv'", TextView.class);
    target.chatNewMsgLayout = ViewUtils2.findRequiredView(source, R.id.chat_new_msg_layout, "field 'chatNewMsgLayout'");
    target.chatLayout = ViewUtils2.findRequiredViewAsType(source, R.id.chat_layout, "field 'chatLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatFragment target = this.target;
    // A second unbind throws here; clearing target first means this binding stops referencing the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these run the fragment's fields are null, so code after unbind must not touch them.
    target.chatListView = null;
    target.chatUnreadTv = null;
    target.chatUnreadLayout = null;
    target.chatTipsHeadIv = null;
    target.chatTipsLayout = null;
    target.chatNewMsgTv = null;
    target.chatNewMsgLayout = null;
    target.chatLayout = null;
  }
}
