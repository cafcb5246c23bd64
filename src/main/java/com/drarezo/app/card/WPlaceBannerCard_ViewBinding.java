/*
 * Finds the banner, its layout and the indicator strip in the inflated view and assigns them to
 * the card's fields, failing if any of them is missing. unbind clears those fields and may run
 * only once.
 */
package com.drarezo.app.card;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.out.css.R;
import com.branoro.widget.banner.BannerViewOne;

import butterknife.internal.Utils;

public class WPlaceBannerCard_ViewBinding implements Unbinder {
  public WPlaceBannerCard target;

  @UiThread
  public WPlaceBannerCard_ViewBinding(WPlaceBannerCard target, View source) {
    this.target = target;

    target.bv_main = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bv_main'", BannerViewOne.class);
    target.banner_layout = Utils.findRequiredView(source, R.id.banner_layout, "field 'banner_layout'");
    target.ll_bv_guide = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.indicator, "field 'll_bv_guide'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    WPlaceBannerCard target = this.target;
    // Throws on a second call because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bv_main = null;
    target.banner_layout = null;
    target.ll_bv_guide = null;
  }
}
