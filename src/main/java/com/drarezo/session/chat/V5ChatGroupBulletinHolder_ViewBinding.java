/*
 * Assigns V5ChatGroupBulletinHolder's four text views from a row view and nulls them on unbind;
 * the holder's constructor reaches it through ButterKnife.bind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class V5ChatGroupBulletinHolder_ViewBinding implements Unbinder {
  public V5ChatGroupBulletinHolder target;

  @UiThread
  public V5ChatGroupBulletinHolder_ViewBinding(V5ChatGroupBulletinHolder target, View source) {
    this.target = target;

    target.datetime = ViewUtils2.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    // The text id comes from butterknife.R and the sender and read-state ids from
    // com.branoro.connect.R, matching the holder's @BindView annotations; changing an id in one
    // place and not the other binds a different view.
    target.text = ViewUtils2.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
    target.from = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.from, "field 'from'", TextView.class);
    target.messageReadState = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.message_read_state, "field 'messageReadState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatGroupBulletinHolder target = this.target;
    // unbind works once: a second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datetime = null;
    target.text = null;
    target.from = null;
    target.messageReadState = null;
  }
}
