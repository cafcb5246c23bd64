/*
 * Binds RichTextHolder's richText to the RichTextView with id rich_text under source, and releases
 * it in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.drarezo.session.widget.RichTextView;
import com.branoro.out.css.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$RichTextHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.RichTextHolder target;

  /**
   * The field is a RichTextView, so the view found under rich_text must be one.
   */
  @UiThread
  public V5ChatCellHolder$RichTextHolder_ViewBinding(V5ChatCellHolder.RichTextHolder target,
      View source) {
    this.target = target;

    target.richText = ViewUtils2.findRequiredViewAsType(source, R.id.rich_text, "field 'richText'", RichTextView.class);
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.RichTextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.richText = null;
  }
}
