/*
 * Attaches debounced click listeners to the two buttons found under a root view; they call
 * ScanLoginActivity's clickLogin and clickLoginCancel. No fields on the activity are bound, so
 * unbind only detaches the listeners and drops the two held views, and it throws if called a
 * second time.
 */
package com.branoro.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ScanLoginActivity_ViewBinding implements Unbinder {
  public ScanLoginActivity target;

  /**
   * Both button views are kept only so that unbind can remove their listeners.
   */
  public View loginView;

  public View cancelView;

  @UiThread
  public ScanLoginActivity_ViewBinding(ScanLoginActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanLoginActivity_ViewBinding(final ScanLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the button is absent, and the quoted method name appears in the
    // error message.
    view = Utils.findRequiredView(source, R.id.btn_mas_scan_login, "method 'clickLogin'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickLogin();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mas_scan_login_cancel, "method 'clickLoginCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickLoginCancel();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanLoginActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    loginView.setOnClickListener(null);
    loginView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
