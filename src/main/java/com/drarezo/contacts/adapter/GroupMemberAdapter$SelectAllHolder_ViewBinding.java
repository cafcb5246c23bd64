/*
 * Binds the select-all row's title text and check box to a GroupMemberAdapter.SelectAllHolder and
 * releases them in unbind, which throws IllegalStateException if it is called a second time.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.drarezo.contacts.R;
import com.drarezo.widget.McCheckBox;

import binding.util.ViewUtils2;

public class GroupMemberAdapter$SelectAllHolder_ViewBinding implements Unbinder {
  public GroupMemberAdapter.SelectAllHolder target;

  @UiThread
  public GroupMemberAdapter$SelectAllHolder_ViewBinding(GroupMemberAdapter.SelectAllHolder target,
      View source) {
    this.target = target;

    // Both ids come from the same R class as the @BindView ids declared on SelectAllHolder, so the
    // bound views match the holder's own declarations.
    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.checkbox = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", McCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberAdapter.SelectAllHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.checkbox = null;
  }
}
