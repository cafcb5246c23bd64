/*
 * Looks up an image, a custom check box and a duration label inside one photo row, and stores them
 * in the row holder's fields. Each lookup throws if the id is missing or the view has another
 * type. unbind clears the fields and rejects a second call.
 */
package com.drarezo.session.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.exmidea.R;
import com.drarezo.widget.McCheckBox;

public class ChatHorizontalPhotoAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ChatHorizontalPhotoAdapter.ViewHolder target;

  @UiThread
  public ChatHorizontalPhotoAdapter$ViewHolder_ViewBinding(ChatHorizontalPhotoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The three ids come from three different R classes, yet all of them must be present in this
    // row's view.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.checkBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.check_btn, "field 'checkBtn'", McCheckBox.class);
    target.duration = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.duration, "field 'duration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatHorizontalPhotoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.checkBtn = null;
    target.duration = null;
  }
}
