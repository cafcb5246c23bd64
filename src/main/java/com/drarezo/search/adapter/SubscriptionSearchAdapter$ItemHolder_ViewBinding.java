/*
 * Binds the three views of one subscription search row onto its holder, and clears them again. The
 * constructor looks up the avatar, name and subscribe button in the inflated row and stores them
 * on the target. unbind nulls the stored target before it nulls the holder's fields.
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

public class SubscriptionSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
  public SubscriptionSearchAdapter.ItemHolder target;

  @UiThread
  public SubscriptionSearchAdapter$ItemHolder_ViewBinding(SubscriptionSearchAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.avatar = ViewUtils2.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // The button id comes from com.branoro.connect.R, while avatar and name use com.branoro.wrap.R,
    // matching the ItemHolder annotations.
    target.btnSubscribe = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_add, "field 'btnSubscribe'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionSearchAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind stops at the check above and throws instead
    // of touching a holder that was already released.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.btnSubscribe = null;
  }
}
