/*
 * Connects the three view fields of a ContactGroupAdapter.ViewHolder to the views found under one
 * grid item, and clears them again later. The constructor fills all fields at once, and unbind
 * undoes this and may run only once per instance.
 */
package com.branoro.luckymoney.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.luckymoney.R;

import binding.util.ViewUtils2;

public class ContactGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind knows which holder to clear. It becomes null after unbind, which marks the
   * bindings as released.
   */
  public ContactGroupAdapter.ViewHolder target;

  @UiThread
  public ContactGroupAdapter$ViewHolder_ViewBinding(ContactGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.lm_contacts_griditem_img = ViewUtils2.findRequiredViewAsType(source, R.id.lm_contacts_griditem_img, "field 'lm_contacts_griditem_img'", ImageView.class);
    target.lm_contacts_griditem_select = ViewUtils2.findRequiredViewAsType(source, R.id.lm_contacts_griditem_select, "field 'lm_contacts_griditem_select'", ImageView.class);
    target.lm_contacts_griditem_name = ViewUtils2.findRequiredViewAsType(source, R.id.lm_contacts_griditem_name, "field 'lm_contacts_griditem_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactGroupAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lm_contacts_griditem_img = null;
    target.lm_contacts_griditem_select = null;
    target.lm_contacts_griditem_name = null;
  }
}
