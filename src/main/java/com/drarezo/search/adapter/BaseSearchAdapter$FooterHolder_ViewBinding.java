/*
 * Fills the icon and description fields of a BaseSearchAdapter.FooterHolder from its row view, and
 * nulls them on unbind. The target is cleared first, so unbinding twice throws
 * IllegalStateException.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class BaseSearchAdapter$FooterHolder_ViewBinding implements Unbinder {
  public BaseSearchAdapter.FooterHolder target;

  @UiThread
  public BaseSearchAdapter$FooterHolder_ViewBinding(BaseSearchAdapter.FooterHolder target,
      View source) {
    this.target = target;

    target.icon = ViewUtils2.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    // description is looked up by an id from the exmidea R class, the same one the subclasses'
    // footer text is written into.
    target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSearchAdapter.FooterHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once null, the target marks this binding as spent.
    this.target = null;

    target.icon = null;
    target.description = null;
  }
}
