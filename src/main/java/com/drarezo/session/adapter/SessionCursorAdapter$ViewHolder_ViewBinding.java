/*
 * Connects the thirteen fields of SessionCursorAdapter.ViewHolder to views in an inflated session
 * row and later releases them. ButterKnife.bind in that ViewHolder's constructor finds this class
 * by its name. The constructor looks up each view by id, and all but one are checked against a
 * declared type. unbind then clears the holder's fields. unbind may run only once per binding,
 * because it nulls target and then refuses a second call.
 */
package com.drarezo.session.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.daimajia.swipe.SwipeLayout;
import com.exmidea.R;
import com.drarezo.sticker.emojicon.EmojiconTextView;

import butterknife.internal.Utils;

public class SessionCursorAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind. Null means the bindings were already cleared.
   */
  public SessionCursorAdapter.ViewHolder target;

  @UiThread
  public SessionCursorAdapter$ViewHolder_ViewBinding(SessionCursorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each findRequiredViewAsType throws if the id is missing from the row or the view has the
    // wrong type. The quoted text names the field in that error.
    target.actionSelect = Utils.findRequiredViewAsType(source, R.id.action_select, "field 'actionSelect'", TextView.class);
    target.stickyTop = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.sticky_top, "field 'stickyTop'", TextView.class);
    target.remarkTv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.remark_tv, "field 'remarkTv'", TextView.class);
    target.actionDelete = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.action_delete, "field 'actionDelete'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.messageItemIcon = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_icon, "field 'messageItemIcon'", ImageView.class);
    target.messageItemTitle = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_title, "field 'messageItemTitle'", TextView.class);
    target.messageItemSubtitle = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_subtitle, "field 'messageItemSubtitle'", EmojiconTextView.class);
    target.messageItemDate = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_date, "field 'messageItemDate'", TextView.class);
    // This view is bound as a plain View, so only its presence is checked, not its type.
    target.sessionHasNewMsg = Utils.findRequiredView(source, com.branoro.connect.R.id.session_has_new_msg, "field 'sessionHasNewMsg'");
    target.messageItemMute = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.message_item_mute, "field 'messageItemMute'", AppCompatImageView.class);
    target.surfaceLayout = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.surface_layout, "field 'surfaceLayout'", FrameLayout.class);
    target.swipe = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.swipe, "field 'swipe'", SwipeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionCursorAdapter.ViewHolder target = this.target;
    // A second unbind reaches this point with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later call fails the check above. Nulling the
    // fields stops the holder from keeping the row's views alive.
    this.target = null;

    target.actionSelect = null;
    target.stickyTop = null;
    target.remarkTv = null;
    target.actionDelete = null;
    target.checkbox = null;
    target.messageItemIcon = null;
    target.messageItemTitle = null;
    target.messageItemSubtitle = null;
    target.messageItemDate = null;
    target.sessionHasNewMsg = null;
    target.messageItemMute = null;
    target.surfaceLayout = null;
    target.swipe = null;
  }
}
