/*
 * Binds the four view fields of a PatternLockFragment from its layout and clears them in unbind.
 * unbind may run only once, because it nulls target and throws on finding it already null.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.andrognito.patternlockview.PatternLockView;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class PatternLockFragment_ViewBinding implements Unbinder {
  public PatternLockFragment target;

  @UiThread
  public PatternLockFragment_ViewBinding(PatternLockFragment target, View source) {
    this.target = target;

    target.mPatternPreView = ViewUtils2.findRequiredViewAsType(source, R.id.pattern_pre, "field 'mPatternPreView'", PatternLockView.class);
    target.mPatternLockView = ViewUtils2.findRequiredViewAsType(source, R.id.patter_lock_view, "field 'mPatternLockView'", PatternLockView.class);
    // The cancel id comes from com.exmidea.R rather than com.branoro.connect.R. This matches the R
    // that PatternLockFragment imports for its @BindView(R.id.cancel).
    target.mCancelTV = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.cancel, "field 'mCancelTV'", TextView.class);
    target.mMsgTV = ViewUtils2.findRequiredViewAsType(source, R.id.patter_lock_view_msg, "field 'mMsgTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatternLockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPatternPreView = null;
    target.mPatternLockView = null;
    target.mCancelTV = null;
    target.mMsgTV = null;
  }
}
