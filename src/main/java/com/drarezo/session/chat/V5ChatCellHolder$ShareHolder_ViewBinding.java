/*
 * Fills ShareHolder's icon, title and description from source and nulls them in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$ShareHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.ShareHolder target;

  /**
   * Same ids and classes as the TaskmngHolder binding: icon and title share one R class and
   * description uses another, following ShareHolder's annotations.
   */
  @UiThread
  public V5ChatCellHolder$ShareHolder_ViewBinding(V5ChatCellHolder.ShareHolder target,
      View source) {
    this.target = target;

    target.icon = ViewUtils2.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
  }

  /**
   * Clears the target first, so calling unbind again throws IllegalStateException instead of
   * nulling fields on a released holder.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.ShareHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.description = null;
  }
}
