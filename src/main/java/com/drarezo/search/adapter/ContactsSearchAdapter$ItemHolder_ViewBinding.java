/*
 * Fills the seven view fields of a ContactsSearchAdapter.ItemHolder from a contact row, and nulls
 * them on unbind. The ids come from the wrap, connect and exmidea R classes and must all be
 * present in the row layout. A second unbind throws IllegalStateException.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class ContactsSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
  public ContactsSearchAdapter.ItemHolder target;

  @UiThread
  public ContactsSearchAdapter$ItemHolder_ViewBinding(ContactsSearchAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.avatar = ViewUtils2.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.contactLinkAppImg = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    // callBtn must be an AppCompatImageView in the layout, and checkbox must be a McCheckBox.
    target.callBtn = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.call_btn, "field 'callBtn'", AppCompatImageView.class);
    target.checkbox = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    // star is found without a type check and kept as a plain View, since only its visibility is
    // changed.
    target.star = ViewUtils2.findRequiredView(source, com.branoro.connect.R.id.img_star, "field 'star'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsSearchAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.contactLinkAppImg = null;
    target.name = null;
    target.description = null;
    target.callBtn = null;
    target.checkbox = null;
    target.star = null;
  }
}
