/*
 * Fills LocationHolder's address, map, tip and tipsGroup from source and nulls them in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$LocationHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.LocationHolder target;

  /**
   * tipsGroup is a plain View, so it is fetched with findRequiredView and no class argument, while
   * the other three name their widget class. The map id comes from a different R class than the
   * rest, matching the holder's annotation.
   */
  @UiThread
  public V5ChatCellHolder$LocationHolder_ViewBinding(V5ChatCellHolder.LocationHolder target,
      View source) {
    this.target = target;

    target.address = ViewUtils2.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.map = ViewUtils2.findRequiredViewAsType(source, com.branoro.out.css.R.id.map, "field 'map'", ImageView.class);
    target.tip = ViewUtils2.findRequiredViewAsType(source, R.id.tip, "field 'tip'", TextView.class);
    target.tipsGroup = ViewUtils2.findRequiredView(source, R.id.tips_group, "field 'tipsGroup'");
  }

  /**
   * Only the first call succeeds; after that target is null and the check throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.LocationHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.address = null;
    target.map = null;
    target.tip = null;
    target.tipsGroup = null;
  }
}
