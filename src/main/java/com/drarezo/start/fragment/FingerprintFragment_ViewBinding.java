/*
 * Binds FingerprintFragment's four view fields to views found by id in a source view, and clears
 * them again on unbind.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class FingerprintFragment_ViewBinding implements Unbinder {
  public FingerprintFragment target;

  @UiThread
  public FingerprintFragment_ViewBinding(FingerprintFragment target, View source) {
    this.target = target;

    // Each lookup passes the field's name as a description, together with the view id and the
    // expected view class.
    target.headIV = ViewUtils2.findRequiredViewAsType(source, R.id.iv_unlock_head, "field 'headIV'", ImageView.class);
    target.fingerLogoIV = ViewUtils2.findRequiredViewAsType(source, R.id.iv_finger_logo, "field 'fingerLogoIV'", AppCompatImageView.class);
    target.tipsTV = ViewUtils2.findRequiredViewAsType(source, R.id.tv_finger_unlock_tips, "field 'tipsTV'", TextView.class);
    target.otherIV = ViewUtils2.findRequiredViewAsType(source, R.id.tv_other_login, "field 'otherIV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is read and set to null before the fields are cleared. A second unbind therefore
    // finds null and throws IllegalStateException instead of clearing twice.
    FingerprintFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headIV = null;
    target.fingerLogoIV = null;
    target.tipsTV = null;
    target.otherIV = null;
  }
}
