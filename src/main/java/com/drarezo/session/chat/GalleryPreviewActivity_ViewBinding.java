/*
 * Binds each view field of GalleryPreviewActivity to the view with the matching id under a root
 * view, and clears those fields again. findRequiredView and findRequiredViewAsType fail when a
 * view is missing or has the wrong type, and the quoted field name appears in the error. unbind
 * sets every bound field to null and may run only once per binding.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.branoro.news.R;

public class GalleryPreviewActivity_ViewBinding implements Unbinder {
  public GalleryPreviewActivity target;

  @UiThread
  public GalleryPreviewActivity_ViewBinding(GalleryPreviewActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set, as
    // onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GalleryPreviewActivity_ViewBinding(GalleryPreviewActivity target, View source) {
    this.target = target;

    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    target.pageCount = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.page_count, "field 'pageCount'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    target.viewpager = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.sourceCheck = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.source_check, "field 'sourceCheck'", McCheckBox.class);
    target.sourceCheckTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.source_check_tv, "field 'sourceCheckTv'", TextView.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.send_btn, "field 'sendBtn'", McButton.class);
    target.toolbar = Utils.findRequiredView(source, com.branoro.wrap.R.id.toolbar, "field 'toolbar'");
    target.bottomBar = Utils.findRequiredView(source, com.branoro.wrap.R.id.bottom_bar, "field 'bottomBar'");
    target.editBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.edit_btn, "field 'editBtn'", TextView.class);
    target.videoPlayButton = Utils.findRequiredView(source, com.branoro.wrap.R.id.video_play_button, "field 'videoPlayButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryPreviewActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelBtn = null;
    target.pageCount = null;
    target.checkbox = null;
    target.viewpager = null;
    target.sourceCheck = null;
    target.sourceCheckTv = null;
    target.sendBtn = null;
    target.toolbar = null;
    target.bottomBar = null;
    target.editBtn = null;
    target.videoPlayButton = null;
  }
}
