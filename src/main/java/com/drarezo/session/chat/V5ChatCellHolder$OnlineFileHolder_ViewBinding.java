/*
 * Connects OnlineFileHolder's text field to its TextView under source, and drops it in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$OnlineFileHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.OnlineFileHolder target;

  /**
   * Invoked through ButterKnife.bind(this, parent) after the holder's layout is inflated into
   * parent; the string names the field being filled.
   */
  @UiThread
  public V5ChatCellHolder$OnlineFileHolder_ViewBinding(V5ChatCellHolder.OnlineFileHolder target,
      View source) {
    this.target = target;

    target.text = ViewUtils2.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  /**
   * Throws once the bindings are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.OnlineFileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
