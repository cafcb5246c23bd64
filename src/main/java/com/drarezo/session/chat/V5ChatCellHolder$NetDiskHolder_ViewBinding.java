/*
 * Binds NetDiskHolder's container, shareTitle and shareSize from source and clears them in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$NetDiskHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.NetDiskHolder target;

  /**
   * container is typed as plain View, so findRequiredView is used without a class, while the two
   * text views pass TextView.class. All three ids come from the same R class, as in
   * NetDiskHolder's annotations.
   */
  @UiThread
  public V5ChatCellHolder$NetDiskHolder_ViewBinding(V5ChatCellHolder.NetDiskHolder target,
      View source) {
    this.target = target;

    target.container = ViewUtils2.findRequiredView(source, R.id.mc_skydrive_share_container, "field 'container'");
    target.shareTitle = ViewUtils2.findRequiredViewAsType(source, R.id.mc_skydrive_share_title, "field 'shareTitle'", TextView.class);
    target.shareSize = ViewUtils2.findRequiredViewAsType(source, R.id.mc_skydrive_share_size, "field 'shareSize'", TextView.class);
  }

  /**
   * Unbinding twice throws IllegalStateException, since target is nulled first.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.NetDiskHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.shareTitle = null;
    target.shareSize = null;
  }
}
