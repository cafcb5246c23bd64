/*
 * Binds a group-title row into a TitleHolder: the title TextView and the arrow, which is kept as a
 * plain View because only its rotation is used; unbind clears both again.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.contacts.R;

public class SpecialContactsAdapter$TitleHolder_ViewBinding implements Unbinder {
  public SpecialContactsAdapter.TitleHolder target;

  @UiThread
  public SpecialContactsAdapter$TitleHolder_ViewBinding(SpecialContactsAdapter.TitleHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // findRequiredView checks only that the id exists, without checking the view's type.
    target.arrow = Utils.findRequiredView(source, com.branoro.wrap.R.id.arrow, "field 'arrow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialContactsAdapter.TitleHolder target = this.target;
    // Unbinding twice throws, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.arrow = null;
  }
}
