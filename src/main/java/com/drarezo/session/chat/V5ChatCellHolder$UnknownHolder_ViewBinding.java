/*
 * Binds UnknownHolder's single TextView under the shared text id and clears it in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$UnknownHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.UnknownHolder target;

  /**
   * Constructed from UnknownHolder's ButterKnife.bind(this, parent) call, after the holder's
   * layout was inflated into parent.
   */
  @UiThread
  public V5ChatCellHolder$UnknownHolder_ViewBinding(V5ChatCellHolder.UnknownHolder target,
      View source) {
    this.target = target;

    target.text = ViewUtils2.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  /**
   * A repeated call throws IllegalStateException, since target is null by then.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.UnknownHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
