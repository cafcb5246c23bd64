/*
 * Binds AboutActivity's views and taps without reflection. The constructor looks up each required
 * view in the root, casts it onto the activity's fields, and attaches debounced click listeners
 * that call clickUpgrade and clickIntroduce; unbind undoes all of this. The one-argument
 * constructor uses the window's decor view as the root.
 */
package com.drarezo.me.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarezo.widget.SettingOptionView;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AboutActivity_ViewBinding implements Unbinder {
  public AboutActivity target;

  /**
   * The clickable views are kept here so that unbind can detach their listeners after the activity
   * fields are nulled.
   */
  public View updateView;
  public View introduceView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception, quoting the field and method text passed here, if
    // the id is missing or the view has the wrong type.
    target.copyRightTV = Utils.findRequiredViewAsType(source, R.id.copy_right, "field 'copyRightTV'", AppCompatTextView.class);
    target.versionTV = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionTV'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.update, "field 'updateOption' and method 'clickUpgrade'");
    target.updateOption = Utils.castView(view, R.id.update, "field 'updateOption'", SettingOptionView.class);
    updateView = view;
    // DebouncingOnClickListener drops rapid repeat taps so clickUpgrade is not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickUpgrade(p0);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    target.iconIV = Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'iconIV'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.introduce, "method 'clickIntroduce'");
    introduceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickIntroduce(p0);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // The first unbind sets target to null, so a second call throws and the fields and listeners
    // are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.copyRightTV = null;
    target.versionTV = null;
    target.updateOption = null;
    target.iconIV = null;

    updateView.setOnClickListener(null);
    updateView = null;
    introduceView.setOnClickListener(null);
    introduceView = null;
  }
}
