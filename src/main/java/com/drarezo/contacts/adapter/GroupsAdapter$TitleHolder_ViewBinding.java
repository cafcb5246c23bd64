/*
 * Attaches the title text and the collapse arrow of a section header holder to its fields, and
 * unbind() clears them; a second unbind() throws because the target is already null.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.drarezo.contacts.R;

import binding.util.ViewUtils2;

public class GroupsAdapter$TitleHolder_ViewBinding implements Unbinder {
  public GroupsAdapter.TitleHolder target;

  @UiThread
  public GroupsAdapter$TitleHolder_ViewBinding(GroupsAdapter.TitleHolder target, View source) {
    this.target = target;

    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The arrow is held as a plain View because the adapter only sets and animates its rotation.
    target.arrow = ViewUtils2.findRequiredView(source, com.branoro.wrap.R.id.arrow, "field 'arrow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupsAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.arrow = null;
  }
}
