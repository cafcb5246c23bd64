/*
 * Connects six ImageViewerActivity fields to views found under the window's decor view or a given
 * root, and nulls them all on unbind. The IDs come from three different resource classes, so each
 * lookup names its package explicitly. container is fetched as a plain View with findRequiredView,
 * while the other five are cast to their declared types and fail if the type does not match.
 * Calling unbind a second time throws, because the target reference has already been cleared.
 */
package com.drarezo.session.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.exmidea.R;
import com.drarezo.widget.McButton;

public class ImageViewerActivity_ViewBinding implements Unbinder {
  public ImageViewerActivity target;

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target) {
    // Uses the decor view, so lookups cover the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    this.target = target;

    // Only checks that the view exists; no type cast is needed because the field holds a plain
    // View.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.viewPager = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.pagerNumber = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.pager_number, "field 'pagerNumber'", TextView.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.more_btn, "field 'moreBtn'", ImageView.class);
    target.nonTrackTips = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.non_track_tips, "field 'nonTrackTips'", TextView.class);
    target.downloadBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.download_btn, "field 'downloadBtn'", McButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerActivity target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.viewPager = null;
    target.pagerNumber = null;
    target.moreBtn = null;
    target.nonTrackTips = null;
    target.downloadBtn = null;
  }
}
