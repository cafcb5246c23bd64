/*
 * Connects the fragment's contactsList field to the contacts_list view and clears it again on
 * unbind. A second unbind throws, because the target reference is nulled on the first.
 */
package com.drarezo.contacts.choose;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class SpecialContactsFragment_ViewBinding implements Unbinder {
  public SpecialContactsFragment target;

  @UiThread
  public SpecialContactsFragment_ViewBinding(SpecialContactsFragment target, View source) {
    this.target = target;

    // Throws if the layout has no contacts_list view of RecyclerView type.
    target.contactsList = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'contactsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing the field makes any further unbind call hit the exception
    // above.
    this.target = null;

    target.contactsList = null;
  }
}
