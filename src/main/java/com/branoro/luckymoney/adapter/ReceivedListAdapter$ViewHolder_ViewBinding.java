/*
 * Connects the five view fields of a ReceivedListAdapter.ViewHolder to the views of one
 * received-list row, and clears them again on unbind. Some fields use ids with different names;
 * for example, the name field is bound to lm_listitem_recdir_name.
 */
package com.branoro.luckymoney.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.luckymoney.R;

import binding.util.ViewUtils2;

public class ReceivedListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, and unbind uses this to refuse a second call.
   */
  public ReceivedListAdapter.ViewHolder target;

  @UiThread
  public ReceivedListAdapter$ViewHolder_ViewBinding(ReceivedListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tv_redpackage_name = ViewUtils2.findRequiredViewAsType(source, R.id.lm_listitem_recdir_name, "field 'tv_redpackage_name'", TextView.class);
    target.tv_redpackage_count = ViewUtils2.findRequiredViewAsType(source, R.id.lm_listitem_recdir_money, "field 'tv_redpackage_count'", TextView.class);
    target.tv_redpackage_time = ViewUtils2.findRequiredViewAsType(source, R.id.lm_listitem_recdir_time, "field 'tv_redpackage_time'", TextView.class);
    target.iv_receive_isping = ViewUtils2.findRequiredViewAsType(source, R.id.iv_receive_isping, "field 'iv_receive_isping'", ImageView.class);
    // The head image view is found under lm_listitem_recdi, the same name as its field.
    target.lm_listitem_recdi = ViewUtils2.findRequiredViewAsType(source, R.id.lm_listitem_recdi, "field 'lm_listitem_recdi'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivedListAdapter.ViewHolder target = this.target;
    // A repeated unbind sees target already null and throws IllegalStateException instead of
    // clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_redpackage_name = null;
    target.tv_redpackage_count = null;
    target.tv_redpackage_time = null;
    target.iv_receive_isping = null;
    target.lm_listitem_recdi = null;
  }
}
