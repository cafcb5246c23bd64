/*
 * Fills VideoHolder's thumbnail, progressBtn and size from source, then clears all three in
 * unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.out.css.R;
import com.branoro.widget.VideoProgressButton;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$VideoHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.VideoHolder target;

  /**
   * Reached from VideoHolder's constructor via ButterKnife.bind(this, parent), after the layout is
   * inflated and the parent's background cleared; each string names the holder field being filled.
   */
  @UiThread
  public V5ChatCellHolder$VideoHolder_ViewBinding(V5ChatCellHolder.VideoHolder target,
      View source) {
    this.target = target;

    target.thumbnail = ViewUtils2.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.progressBtn = ViewUtils2.findRequiredViewAsType(source, R.id.progress_btn, "field 'progressBtn'", VideoProgressButton.class);
    // size uses com.branoro.wrap.R while the other two use com.branoro.out.css.R, matching the
    // holder's annotations.
    target.size = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.size, "field 'size'", TextView.class);
  }

  /**
   * target is copied and nulled first, so only one unbind per binding succeeds; any later call
   * throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.VideoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.progressBtn = null;
    target.size = null;
  }
}
