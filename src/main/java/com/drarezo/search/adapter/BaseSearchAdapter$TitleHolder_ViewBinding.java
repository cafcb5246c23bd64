/*
 * Fills the single title field of a BaseSearchAdapter.TitleHolder from its row view, and clears it
 * on unbind. Unbinding a second time throws IllegalStateException.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class BaseSearchAdapter$TitleHolder_ViewBinding implements Unbinder {
  public BaseSearchAdapter.TitleHolder target;

  @UiThread
  public BaseSearchAdapter$TitleHolder_ViewBinding(BaseSearchAdapter.TitleHolder target,
      View source) {
    this.target = target;

    // Subclasses write their tab name into this field when they bind a title row.
    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSearchAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the field is cleared, so a repeated unbind is caught by the null check.
    this.target = null;

    target.title = null;
  }
}
