/*
 * Looks up the seven views of a session search row by id into the holder's fields, and nulls them
 * all in unbind. target is nulled by the first unbind, so a second call throws instead of clearing
 * twice.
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

import butterknife.internal.Utils;

public class SessionSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
  public SessionSearchAdapter.ItemHolder target;

  @UiThread
  public SessionSearchAdapter$ItemHolder_ViewBinding(SessionSearchAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.contactLinkAppImg = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    // callBtn and checkbox are checked against their concrete classes, so the layout must use
    // those widget types at these ids.
    target.callBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.call_btn, "field 'callBtn'", AppCompatImageView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    // star uses the untyped lookup, so any View class at this id is accepted; a missing view still
    // fails.
    target.star = Utils.findRequiredView(source, com.branoro.connect.R.id.img_star, "field 'star'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionSearchAdapter.ItemHolder target = this.target;
    // A null target means bindings were already cleared.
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
