/*
 * Binds the fingerprint dialog's tip text view from the fingerprint_text id into the fragment's
 * authTipTV field; unbind releases it.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class FingerprintDialogFragment_ViewBinding implements Unbinder {
  public FingerprintDialogFragment target;

  @UiThread
  public FingerprintDialogFragment_ViewBinding(FingerprintDialogFragment target, View source) {
    this.target = target;

    target.authTipTV = ViewUtils2.findViewAsType(source, R.id.fingerprint_text, "field 'authTipTV'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FingerprintDialogFragment target = this.target;
    // A second unbind throws, because the first one set target to null, which also drops this
    // binding's reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authTipTV = null;
  }
}
