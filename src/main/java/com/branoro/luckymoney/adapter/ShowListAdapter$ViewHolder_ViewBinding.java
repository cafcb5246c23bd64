/*
 * Connects the seven view fields of a ShowListAdapter.ViewHolder (four text views and three image
 * views) to the views of one detail row, and clears them again on unbind. Field names differ from
 * their ids; for example, amount is bound to lm_show_money.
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

public class ShowListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind and is null afterwards, which marks the release.
   */
  public ShowListAdapter.ViewHolder target;

  @UiThread
  public ShowListAdapter$ViewHolder_ViewBinding(ShowListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup passes a text that names the holder field it fills.
    target.name = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_name, "field 'name'", TextView.class);
    target.amount = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_money, "field 'amount'", TextView.class);
    target.time = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_time, "field 'time'", TextView.class);
    target.message = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_message, "field 'message'", TextView.class);
    target.head = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_head, "field 'head'", ImageView.class);
    target.type = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_type, "field 'type'", ImageView.class);
    target.bestluck = ViewUtils2.findRequiredViewAsType(source, R.id.lm_show_bestluck, "field 'bestluck'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowListAdapter.ViewHolder target = this.target;
    // Throws IllegalStateException on a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.amount = null;
    target.time = null;
    target.message = null;
    target.head = null;
    target.type = null;
    target.bestluck = null;
  }
}
