/*
 * Looks up the card's grid, empty view and empty layout by id in the inflated layout and assigns
 * them to the card's fields. unbind clears those fields and may run only once.
 */
package com.drarezo.app.card;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import butterknife.internal.Utils;

public class WPlaceAppCard_ViewBinding implements Unbinder {
  public WPlaceAppCard target;

  @UiThread
  public WPlaceAppCard_ViewBinding(WPlaceAppCard target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.empty_view = Utils.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
    target.empty_layout = Utils.findRequiredView(source, com.exmidea.R.id.empty_layout, "field 'empty_layout'");
  }

  @CallSuper
  @Override
  public void unbind() {
    WPlaceAppCard target = this.target;
    // A second unbind throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.empty_view = null;
    target.empty_layout = null;
  }
}
