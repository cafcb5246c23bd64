/*
 * Looks up PdfDisplayActivity's seven bound views in a source view and stores them in its public
 * fields, and unbind clears them again. The one-argument constructor uses the window's decor view
 * as the source. Each lookup throws if the id is missing or the view has the wrong type, and names
 * the field in its message.
 */
package com.branoro.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.exmidea.R;

import butterknife.internal.Utils;

/**
 * Binds PdfDisplayActivity's views; the container id is taken from com.exmidea.R and the others
 * from com.branoro.connect.R.
 */
public class PdfDisplayActivity_ViewBinding implements Unbinder {
  public PdfDisplayActivity target;

  @UiThread
  public PdfDisplayActivity_ViewBinding(PdfDisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PdfDisplayActivity_ViewBinding(PdfDisplayActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_pageno = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_pageno, "field 'tv_pageno'", TextView.class);
    target.relayout = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.relayout, "field 'relayout'", RelativeLayout.class);
    target.bt_next = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.bt_next, "field 'bt_next'", ImageButton.class);
    target.bt_pre = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.bt_pre, "field 'bt_pre'", ImageButton.class);
    // tv_reload is declared as a plain View, so it needs no cast and findRequiredView is enough.
    target.tv_reload = Utils.findRequiredView(source, com.branoro.connect.R.id.tv_reload, "field 'tv_reload'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfDisplayActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the fields drops the activity's references to the bound views.
    this.target = null;

    target.container = null;
    target.tv_amount = null;
    target.tv_pageno = null;
    target.relayout = null;
    target.bt_next = null;
    target.bt_pre = null;
    target.tv_reload = null;
  }
}
