/*
 * Fills the avatar, name and add-button fields of an AppSearchAdapter.ItemHolder from its row
 * view, and nulls them on unbind. A second unbind throws IllegalStateException because the target
 * is already gone.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class AppSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
  public AppSearchAdapter.ItemHolder target;

  @UiThread
  public AppSearchAdapter$ItemHolder_ViewBinding(AppSearchAdapter.ItemHolder target, View source) {
    this.target = target;

    target.avatar = ViewUtils2.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // btnAdd takes its id from the connect R class while the other two use wrap, matching the
    // @BindView ids declared on the holder.
    target.btnAdd = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_add, "field 'btnAdd'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSearchAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the null check above.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.btnAdd = null;
  }
}
