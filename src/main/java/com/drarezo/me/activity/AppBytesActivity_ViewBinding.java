/*
 * Binds AppBytesActivity's content TextView from the given root view, or from the window's decor
 * view when only the activity is passed. unbind nulls the field again, and calling it twice throws
 * IllegalStateException.
 */
package com.drarezo.me.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.exmidea.R;

public class AppBytesActivity_ViewBinding implements Unbinder {
  public AppBytesActivity target;

  @UiThread
  public AppBytesActivity_ViewBinding(AppBytesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppBytesActivity_ViewBinding(AppBytesActivity target, View source) {
    this.target = target;

    // Throws if content is missing from the layout or is not a TextView.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppBytesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
