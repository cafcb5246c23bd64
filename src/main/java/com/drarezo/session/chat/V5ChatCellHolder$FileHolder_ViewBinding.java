/*
 * Fills FileHolder's icon, name, size and state views from source during construction and nulls
 * all four in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$FileHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.FileHolder target;

  @UiThread
  public V5ChatCellHolder$FileHolder_ViewBinding(V5ChatCellHolder.FileHolder target,
      View source) {
    this.target = target;

    target.icon = ViewUtils2.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
    target.size = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.size, "field 'size'", TextView.class);
    target.state = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.state, "field 'state'", TextView.class);
  }

  /**
   * Guarded by the null check on target, so unbind works once per binding and throws
   * IllegalStateException after that.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.FileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.size = null;
    target.state = null;
  }
}
