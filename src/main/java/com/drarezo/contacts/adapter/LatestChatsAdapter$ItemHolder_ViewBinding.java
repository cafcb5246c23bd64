/*
 * Looks up each view of a chat row inside the given root view and stores it in the matching public
 * field of the row holder. The adapter's bind code can then use those fields directly. Every
 * lookup is a required one, so a layout that lacks one of these ids fails while the holder is
 * being built. unbind() releases the holder and nulls every field it filled.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public class LatestChatsAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(), so it is null exactly when the bindings have
   * been cleared.
   */
  public LatestChatsAdapter.ItemHolder target;
  @UiThread
  public LatestChatsAdapter$ItemHolder_ViewBinding(LatestChatsAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.contactLinkAppImg = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.drarezo.contacts.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    target.star = Utils.findRequiredView(source, com.branoro.connect.R.id.img_star, "field 'star'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LatestChatsAdapter.ItemHolder target = this.target;
    // The target is read and nulled before its fields are cleared, so a second unbind() call
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.contactLinkAppImg = null;
    target.name = null;
    target.description = null;
    target.checkbox = null;
    target.star = null;
  }
}
