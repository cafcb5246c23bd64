/*
 * Attaches the views of a group list row to its holder and detaches them again. The constructor
 * looks up the avatar, name, description, checkbox and star views in the row's layout and stores
 * each one on the holder. unbind() nulls those fields, and it can succeed only once per binding.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class GroupsAdapter$ItemHolder_ViewBinding implements Unbinder {
  public GroupsAdapter.ItemHolder target;

  @UiThread
  public GroupsAdapter$ItemHolder_ViewBinding(GroupsAdapter.ItemHolder target, View source) {
    this.target = target;

    target.avatar = ViewUtils2.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    target.checkbox = ViewUtils2.findRequiredViewAsType(source, com.drarezo.contacts.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    target.star = ViewUtils2.findRequiredView(source, com.branoro.connect.R.id.img_star, "field 'star'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupsAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so a second unbind() hits the
    // check above and throws instead of clearing a holder that was already released.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.description = null;
    target.checkbox = null;
    target.star = null;
  }
}
