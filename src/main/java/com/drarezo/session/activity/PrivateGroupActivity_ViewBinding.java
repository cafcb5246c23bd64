/*
 * Looks up views in one activity's layout by id and stores them in that activity's public fields,
 * then clears those fields again on unbind. A binding is created with the activity, which resolves
 * every view once from a root view, and unbind must run exactly once afterwards to drop all the
 * references.
 */
package com.drarezo.session.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class PrivateGroupActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the null check in unbind relies on this to reject a second call.
   */
  public PrivateGroupActivity target;

  /**
   * Uses the window's decor view as the search root, so every id below must exist somewhere in the
   * activity's whole view tree by the time this runs.
   */
  @UiThread
  public PrivateGroupActivity_ViewBinding(PrivateGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivateGroupActivity_ViewBinding(PrivateGroupActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view is not of the stated class, so
    // a layout change that drops or retypes any of these views fails here at bind time. The quoted
    // string only names the field in that error message.
    target.private_group_num1 = Utils.findRequiredViewAsType(source, R.id.private_group_num1, "field 'private_group_num1'", TextView.class);
    target.private_group_num2 = Utils.findRequiredViewAsType(source, R.id.private_group_num2, "field 'private_group_num2'", TextView.class);
    target.private_group_num3 = Utils.findRequiredViewAsType(source, R.id.private_group_num3, "field 'private_group_num3'", TextView.class);
    target.private_group_num4 = Utils.findRequiredViewAsType(source, R.id.private_group_num4, "field 'private_group_num4'", TextView.class);
    target.oval1 = Utils.findRequiredViewAsType(source, R.id.private_group_num1_oval, "field 'oval1'", ImageView.class);
    target.oval2 = Utils.findRequiredViewAsType(source, R.id.private_group_num2_oval, "field 'oval2'", ImageView.class);
    target.oval3 = Utils.findRequiredViewAsType(source, R.id.private_group_num3_oval, "field 'oval3'", ImageView.class);
    target.oval4 = Utils.findRequiredViewAsType(source, R.id.private_group_num4_oval, "field 'oval4'", ImageView.class);
    // Bound as a plain View with no type check, so any view class may carry this id.
    target.private_group_input_num = Utils.findRequiredView(source, R.id.private_group_input_num, "field 'private_group_input_num'");
    target.private_group_same_num_msg = Utils.findRequiredViewAsType(source, R.id.private_group_same_num_msg, "field 'private_group_same_num_msg'", TextView.class);
    target.private_group_info = Utils.findRequiredViewAsType(source, R.id.private_group_info, "field 'private_group_info'", TextView.class);
    target.view_num_keyboard = Utils.findRequiredViewAsType(source, R.id.view_num_keyboard, "field 'view_num_keyboard'", RelativeLayout.class);
    target.enterBtn = Utils.findRequiredViewAsType(source, R.id.private_group_enter, "field 'enterBtn'", Button.class);
    target.private_group_top = Utils.findRequiredViewAsType(source, R.id.private_group_top, "field 'private_group_top'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // This id, like deleteBtn's, comes from an R class in another package, yet it still has to be
    // present in this activity's view tree.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.num0 = Utils.findRequiredViewAsType(source, R.id.num0, "field 'num0'", TextView.class);
    target.num1 = Utils.findRequiredViewAsType(source, R.id.num1, "field 'num1'", TextView.class);
    target.num2 = Utils.findRequiredViewAsType(source, R.id.num2, "field 'num2'", TextView.class);
    target.num3 = Utils.findRequiredViewAsType(source, R.id.num3, "field 'num3'", TextView.class);
    target.num4 = Utils.findRequiredViewAsType(source, R.id.num4, "field 'num4'", TextView.class);
    target.num5 = Utils.findRequiredViewAsType(source, R.id.num5, "field 'num5'", TextView.class);
    target.num6 = Utils.findRequiredViewAsType(source, R.id.num6, "field 'num6'", TextView.class);
    target.num7 = Utils.findRequiredViewAsType(source, R.id.num7, "field 'num7'", TextView.class);
    target.num8 = Utils.findRequiredViewAsType(source, R.id.num8, "field 'num8'", TextView.class);
    target.num9 = Utils.findRequiredViewAsType(source, R.id.num9, "field 'num9'", TextView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.delete_layout, "field 'deleteBtn'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target and nulls it before clearing the fields, so a second unbind hits the
    // exception instead of touching the activity again.
    PrivateGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity must not read any of these fields, since each one is now null.
    target.private_group_num1 = null;
    target.private_group_num2 = null;
    target.private_group_num3 = null;
    target.private_group_num4 = null;
    target.oval1 = null;
    target.oval2 = null;
    target.oval3 = null;
    target.oval4 = null;
    target.private_group_input_num = null;
    target.private_group_same_num_msg = null;
    target.private_group_info = null;
    target.view_num_keyboard = null;
    target.enterBtn = null;
    target.private_group_top = null;
    target.progressBar = null;
    target.recyclerView = null;
    target.num0 = null;
    target.num1 = null;
    target.num2 = null;
    target.num3 = null;
    target.num4 = null;
    target.num5 = null;
    target.num6 = null;
    target.num7 = null;
    target.num8 = null;
    target.num9 = null;
    target.deleteBtn = null;
  }
}
