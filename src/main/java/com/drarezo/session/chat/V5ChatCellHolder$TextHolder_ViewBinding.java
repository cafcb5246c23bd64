/*
 * Binds TextHolder's text to the McLinkTextView with id text under source, and releases it in
 * unbind.
 */
package com.drarezo.session.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import com.drarezo.widget.textview.McLinkTextView;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$TextHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.TextHolder target;

  /**
   * TextHolder sets highlight and link colors on text right after binding, so the field must be
   * filled by the time this returns.
   */
  @UiThread
  public V5ChatCellHolder$TextHolder_ViewBinding(V5ChatCellHolder.TextHolder target, View source) {
    this.target = target;

    target.text = ViewUtils2.findRequiredViewAsType(source, R.id.text, "field 'text'", McLinkTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.TextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
