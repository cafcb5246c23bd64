/*
 * Fills the six view fields of a PatternLockAuthFragment from its inflated layout, each by
 * resource id and expected class, and clears them again in unbind. The constructor runs once.
 * unbind may follow once; a second call throws because target is already null.
 */
package com.drarezo.start.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.andrognito.patternlockview.PatternLockView;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class PatternLockAuthFragment_ViewBinding implements Unbinder {
  public PatternLockAuthFragment target;

  @UiThread
  public PatternLockAuthFragment_ViewBinding(PatternLockAuthFragment target, View source) {
    this.target = target;

    target.headerIV = ViewUtils2.findRequiredViewAsType(source, R.id.pattern_login_image, "field 'headerIV'", AppCompatImageView.class);
    target.tipTV = ViewUtils2.findRequiredViewAsType(source, R.id.pattern_login_tip, "field 'tipTV'", AppCompatTextView.class);
    target.lockView = ViewUtils2.findRequiredViewAsType(source, R.id.patter_lock_view, "field 'lockView'", PatternLockView.class);
    target.fingerprintTV = ViewUtils2.findRequiredViewAsType(source, R.id.fingerprint, "field 'fingerprintTV'", AppCompatTextView.class);
    target.forgetTV = ViewUtils2.findRequiredViewAsType(source, R.id.pattern_login_forget, "field 'forgetTV'", AppCompatTextView.class);
    target.changeTV = ViewUtils2.findRequiredViewAsType(source, R.id.pattern_login_change, "field 'changeTV'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatternLockAuthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Released before the fields are cleared, which is what makes a later unbind fail.
    this.target = null;

    // Every field set in the constructor is nulled, so none of the six views stays reachable from
    // the fragment.
    target.headerIV = null;
    target.tipTV = null;
    target.lockView = null;
    target.fingerprintTV = null;
    target.forgetTV = null;
    target.changeTV = null;
  }
}
