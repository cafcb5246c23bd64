/*
 * Binds CocoTaskHolder's title and summary text views from the view its layout was inflated into,
 * and clears both in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$CocoTaskHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.CocoTaskHolder target;

  /**
   * Runs when CocoTaskHolder calls ButterKnife.bind(this, parent); each string passed along names
   * the holder field being filled.
   */
  @UiThread
  public V5ChatCellHolder$CocoTaskHolder_ViewBinding(V5ChatCellHolder.CocoTaskHolder target,
      View source) {
    this.target = target;

    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // summary uses com.branoro.wrap.R while title uses butterknife.R. Both must match the ids in the
    // holder's @BindView annotations.
    target.summary = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.summary, "field 'summary'", TextView.class);
  }

  /**
   * Clears the target reference before the fields, so only the first unbind succeeds and any later
   * call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.CocoTaskHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.summary = null;
  }
}
