/*
 * Connects SplashFragment's five view fields to views found in the inflated splash layout, and
 * releases them. The constructor must run before the fragment uses the ad or skip views. unbind
 * then nulls every field and may run once.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.branoro.connect.R;

import butterknife.internal.Utils;

public class SplashFragment_ViewBinding implements Unbinder {
  public SplashFragment fragment;

  @UiThread
  public SplashFragment_ViewBinding(SplashFragment fragment, View source) {
    this.fragment = fragment;
    // Each required lookup fails at bind time if its id is absent or has the wrong type, instead
    // of leaving a null field for showAdBody.
    fragment.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", FrameLayout.class);
    fragment.adIV = Utils.findRequiredViewAsType(source, R.id.ad_iv, "field 'adIV'", AppCompatImageView.class);
    fragment.splashInfoLayout = Utils.findRequiredViewAsType(source, R.id.splash_info_layout, "field 'splashInfoLayout'", RelativeLayout.class);
    fragment.copyRightTV = Utils.findRequiredViewAsType(source, R.id.splash_copy_right, "field 'copyRightTV'", TextView.class);
    fragment.skip_tips = Utils.findRequiredViewAsType(source, R.id.skip_tips, "field 'skip_tips'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    SplashFragment fragment = this.fragment;
    // Clearing the fragment reference first makes a second unbind throw rather than silently null
    // the fields again.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    // After this, any late countdown or click callback that touches these fields would see null.
    // This is why SplashFragment's streams are bound to its lifecycle.
    fragment.adLayout = null;
    fragment.adIV = null;
    fragment.splashInfoLayout = null;
    fragment.copyRightTV = null;
    fragment.skip_tips = null;
  }
}
