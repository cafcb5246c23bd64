/*
 * Fills TaskmngHolder's icon, title and description from source and clears them in unbind.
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

public class V5ChatCellHolder$TaskmngHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.TaskmngHolder target;

  @UiThread
  public V5ChatCellHolder$TaskmngHolder_ViewBinding(V5ChatCellHolder.TaskmngHolder target,
      View source) {
    this.target = target;

    target.icon = ViewUtils2.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = ViewUtils2.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
  }

  /**
   * target is set to null before the views are cleared, so only the first unbind succeeds and a
   * repeated call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.TaskmngHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.description = null;
  }
}
