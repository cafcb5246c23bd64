/*
 * Binds FavouriteEditTransferActivity's content EditText from a root view, which defaults to the
 * window's decor view. unbind nulls it, and a second unbind throws IllegalStateException because
 * the first clears target.
 */
package com.drarezo.me.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.exmidea.R;

public class FavouriteEditTransferActivity_ViewBinding implements Unbinder {
  public FavouriteEditTransferActivity target;

  @UiThread
  public FavouriteEditTransferActivity_ViewBinding(FavouriteEditTransferActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavouriteEditTransferActivity_ViewBinding(FavouriteEditTransferActivity target,
      View source) {
    this.target = target;

    // Throws if the layout has no content view or that view is not an EditText.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouriteEditTransferActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
