/*
 * Fills RedPackHolder's title, subtitle and type from source and clears all three in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$RedPackHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.RedPackHolder target;

  @UiThread
  public V5ChatCellHolder$RedPackHolder_ViewBinding(V5ChatCellHolder.RedPackHolder target,
      View source) {
    this.target = target;

    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.subtitle, "field 'subtitle'", TextView.class);
    target.type = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.type, "field 'type'", TextView.class);
  }

  /**
   * Valid once per binding; a later call finds target null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.RedPackHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.type = null;
  }
}
