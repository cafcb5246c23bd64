/*
 * Binds ImageHolder's image and loading views from source, and clears both references when unbind
 * is called.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.exmidea.R;
import com.drarezo.session.widget.LoadingImageView;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$ImageHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.ImageHolder target;

  /**
   * Runs from ImageHolder's constructor, which then sets a transition name on image, so image must
   * already be filled when this constructor returns.
   */
  @UiThread
  public V5ChatCellHolder$ImageHolder_ViewBinding(V5ChatCellHolder.ImageHolder target,
      View source) {
    this.target = target;

    target.image = ViewUtils2.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.loading = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.loading, "field 'loading'", LoadingImageView.class);
  }

  /**
   * A second unbind throws IllegalStateException, because target was set to null by the first.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.ImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.loading = null;
  }
}
