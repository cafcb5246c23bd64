/*
 * Looks up the five child views of a record row by id and stores them in the holder's public
 * fields, then clears them again in unbind. The constructor must run before unbind, and unbind
 * works once: the first call nulls target, so a second call throws.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import butterknife.internal.Utils;

public class RecordLoaderAdapter$ItemHolder_ViewBinding implements Unbinder {
  public RecordLoaderAdapter.ItemHolder target;

  @UiThread
  public RecordLoaderAdapter$ItemHolder_ViewBinding(RecordLoaderAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the row or the view is not of the given class;
    // the quoted field name is used in that error. The ids come from three different resource
    // classes.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.contactLinkAppImg = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordLoaderAdapter.ItemHolder target = this.target;
    // target doubles as the bound flag: null means bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.contactLinkAppImg = null;
    target.name = null;
    target.description = null;
    target.date = null;
  }
}
