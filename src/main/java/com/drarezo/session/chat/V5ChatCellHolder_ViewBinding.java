/*
 * Fills V5ChatCellHolder's view fields from a chat cell's item view and clears them again on
 * unbind. The constructor searches the given cell view, and unbind nulls the stored holder
 * reference before nulling each field.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.drarezo.session.widget.ChatBubbleLayout;
import com.drarezo.session.widget.ChatTranslateLayout;
import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public final class V5ChatCellHolder_ViewBinding implements Unbinder {
  public V5ChatCellHolder target;

  @UiThread
  public V5ChatCellHolder_ViewBinding(V5ChatCellHolder target, View source) {
    this.target = target;

    // Ids come from several R classes: the imported one serves avatar, name, bubble and datetime,
    // and each other field names its own, which must be the id the cell layout carries.
    target.avatar = ViewUtils2.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AppCompatImageView.class);
    target.linkAppImg = ViewUtils2.findRequiredViewAsType(source, com.branoro.out.css.R.id.link_app_img, "field 'linkAppImg'", AppCompatImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.bubbleLayout = ViewUtils2.findRequiredViewAsType(source, R.id.bubble_layout, "field 'bubbleLayout'", ChatBubbleLayout.class);
    target.tipsIcon = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.tips_icon, "field 'tipsIcon'", AppCompatImageView.class);
    target.datetime = ViewUtils2.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    target.readState = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.read_state, "field 'readState'", TextView.class);
    target.checkBox = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkBox'", McCheckBox.class);
    target.translateLayout = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.translate_layout, "field 'translateLayout'", ChatTranslateLayout.class);
  }

  @Override
  public void unbind() {
    V5ChatCellHolder target = this.target;
    // A second call throws here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.linkAppImg = null;
    target.name = null;
    target.bubbleLayout = null;
    target.tipsIcon = null;
    target.datetime = null;
    target.readState = null;
    target.checkBox = null;
    target.translateLayout = null;
  }
}
