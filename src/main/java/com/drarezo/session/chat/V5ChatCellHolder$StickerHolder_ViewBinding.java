/*
 * Binds StickerHolder's image view from source and clears it in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.exmidea.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$StickerHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.StickerHolder target;

  /**
   * Uses the same image id and R class as ImageHolder's binding, but StickerHolder binds no
   * loading view.
   */
  @UiThread
  public V5ChatCellHolder$StickerHolder_ViewBinding(V5ChatCellHolder.StickerHolder target,
      View source) {
    this.target = target;

    target.image = ViewUtils2.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  /**
   * Throws IllegalStateException when called after the bindings are already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.StickerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
