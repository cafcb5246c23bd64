/*
 * Fills AudioHolder's audioView with the McAudioView found under source by id audio_view, and
 * releases it again in unbind.
 */
package com.drarezo.session.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.drarezo.session.widget.McAudioView;
import com.branoro.out.css.R;

import binding.util.ViewUtils2;

public class V5ChatCellHolder$AudioHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder.AudioHolder target;

  /**
   * Reached through ButterKnife.bind(this, parent) in AudioHolder's constructor, after the layout
   * is inflated into parent, so the id lookup can find the view.
   */
  @UiThread
  public V5ChatCellHolder$AudioHolder_ViewBinding(V5ChatCellHolder.AudioHolder target,
      View source) {
    this.target = target;

    target.audioView = ViewUtils2.findRequiredViewAsType(source, R.id.audio_view, "field 'audioView'", McAudioView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatCellHolder.AudioHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioView = null;
  }
}
