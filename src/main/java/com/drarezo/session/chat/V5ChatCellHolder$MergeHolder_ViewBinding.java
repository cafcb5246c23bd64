/*
 * Binds MergeHolder's text1, text2 and text3 from source and clears them in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$MergeHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.MergeHolder target;

  /**
   * Each of the three ids comes from its own R class, matching MergeHolder's annotations.
   * MergeHolder then reads text1's parent to find its label and to index children, so text1 must
   * be filled here first.
   */
  @UiThread
  public V5ChatCellHolder$MergeHolder_ViewBinding(V5ChatCellHolder.MergeHolder target,
      View source) {
    this.target = target;

    target.text1 = ViewUtils2.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = ViewUtils2.findRequiredViewAsType(source, butterknife.R.id.text2, "field 'text2'", TextView.class);
    target.text3 = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.text3, "field 'text3'", TextView.class);
  }

  /**
   * Throws IllegalStateException if called again after the bindings were cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.MergeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
  }
}
