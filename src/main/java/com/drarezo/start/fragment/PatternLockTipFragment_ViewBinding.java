/*
 * Connects PatternLockTipFragment's create button and cancel text to views found in the inflated
 * layout, and clears them again. The constructor fills both fields, and unbind nulls them exactly
 * once.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import butterknife.internal.Utils;

public class PatternLockTipFragment_ViewBinding implements Unbinder {
  public PatternLockTipFragment fragment;

  @UiThread
  public PatternLockTipFragment_ViewBinding(PatternLockTipFragment fragment, View source) {
    this.fragment = fragment;
    // A required lookup fails at bind time if the view is absent or has another type, so the
    // fragment never sees a null button.
    fragment.createBtn = Utils.findRequiredViewAsType(source, R.id.lock_tip_create, "field 'createBtn'", Button.class);
    // The cancel id comes from com.exmidea.R, while create uses com.branoro.connect.R, matching the
    // fragment's own annotations.
    fragment.cancelTV = Utils.findRequiredViewAsType(source, com.exmidea.R.id.cancel, "field 'cancelTV'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    PatternLockTipFragment fragment = this.fragment;
    // A second unbind throws, because the first one cleared the fragment reference below before
    // nulling the views.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.createBtn = null;
    fragment.cancelTV = null;
  }
}
