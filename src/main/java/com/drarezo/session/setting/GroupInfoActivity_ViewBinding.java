/*
 * Binds GroupInfoActivity's three views by id and clears them again. The one-argument constructor
 * searches the activity's decor view, and the two-argument one searches any given root. Each
 * lookup is required, so a missing or wrongly typed view fails at bind time. The field names
 * passed in as strings describe which field a failed lookup was for.
 */
package com.drarezo.session.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class GroupInfoActivity_ViewBinding implements Unbinder {
  public GroupInfoActivity target;

  @UiThread
  public GroupInfoActivity_ViewBinding(GroupInfoActivity target) {
    // The decor view is the window's root, so the ids are found anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupInfoActivity_ViewBinding(GroupInfoActivity target, View source) {
    this.target = target;

    target.nameTV = ViewUtils2.findRequiredViewAsType(source, R.id.group_info_name_tv, "field 'nameTV'", AppCompatTextView.class);
    target.idTV = ViewUtils2.findRequiredViewAsType(source, R.id.group_info_id, "field 'idTV'", AppCompatTextView.class);
    target.incoIV = ViewUtils2.findRequiredViewAsType(source, R.id.group_info_icon, "field 'incoIV'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupInfoActivity target = this.target;
    // target is cleared on the first unbind, so calling it a second time throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTV = null;
    target.idTV = null;
    target.incoIV = null;
  }
}
