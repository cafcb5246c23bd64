/*
 * Assigns V5ChatNoticeHolder's date and text views from the row view and nulls them on unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class V5ChatNoticeHolder_ViewBinding implements Unbinder {
  public V5ChatNoticeHolder target;

  @UiThread
  public V5ChatNoticeHolder_ViewBinding(V5ChatNoticeHolder target, View source) {
    this.target = target;

    target.datetime = ViewUtils2.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    // The text id is taken from butterknife.R, as in the holder's annotation; the two must stay
    // the same id.
    target.text = ViewUtils2.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatNoticeHolder target = this.target;
    // A second unbind throws since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datetime = null;
    target.text = null;
  }
}
