/*
 * Fills ZoomVideoHolder's two image views, its message text and the right-hand LinearLayout from
 * the view passed in, and clears all four in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$ZoomVideoHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.ZoomVideoHolder target;

  /**
   * Reached from ZoomVideoHolder's ButterKnife.bind(this, parent) call, so view is the parent the
   * holder's layout was inflated into. The layout field is typed LinearLayout, so the view with
   * that id must be one.
   */
  @UiThread
  public V5ChatCellHolder$ZoomVideoHolder_ViewBinding(V5ChatCellHolder.ZoomVideoHolder target,
      View view) {
    this.target = target;

    // message uses com.exmidea.R and the rest use com.branoro.connect.R. Each must match the id in
    // the holder's @BindView annotation.
    target.left_img = ViewUtils2.findRequiredViewAsType(view, R.id.left_img, "field 'left_img'", ImageView.class);
    target.message = ViewUtils2.findRequiredViewAsType(view, com.exmidea.R.id.message, "field 'message'", TextView.class);
    target.right_img = ViewUtils2.findRequiredViewAsType(view, R.id.right_img, "field 'right_img'", ImageView.class);
    target.view_chat_image_right_layout = ViewUtils2.findRequiredViewAsType(view, R.id.view_chat_image_right_layout, "field 'view_chat_image_right_layout'", LinearLayout.class);
  }

  /**
   * Valid once: target is nulled before the fields, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.ZoomVideoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.left_img = null;
    target.message = null;
    target.right_img = null;
    target.view_chat_image_right_layout = null;
  }
}
