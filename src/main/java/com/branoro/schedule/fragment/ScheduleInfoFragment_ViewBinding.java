/*
 * Connects the fragment's eight widget fields to views in an inflated layout and clears them
 * again. The constructor looks up each view by id and type through ViewUtils2 and stores it in the
 * matching fragment field. unbind nulls those fields and may run only once per binding.
 */
package com.branoro.schedule.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.schedule.R;

import binding.util.ViewUtils2;

public class ScheduleInfoFragment_ViewBinding implements Unbinder {
  public ScheduleInfoFragment target;

  @UiThread
  public ScheduleInfoFragment_ViewBinding(ScheduleInfoFragment target, View source) {
    this.target = target;

    // Each lookup passes the field's name as a description, along with the expected view class.
    target.docSubject = ViewUtils2.findRequiredViewAsType(source, R.id.docSubject, "field 'docSubject'", TextView.class);
    target.fdDetails = ViewUtils2.findRequiredViewAsType(source, R.id.fdDetails, "field 'fdDetails'", TextView.class);
    target.fdPlace = ViewUtils2.findRequiredViewAsType(source, R.id.fdPlace, "field 'fdPlace'", TextView.class);
    target.startTimeTv = ViewUtils2.findRequiredViewAsType(source, R.id.startTimeTv, "field 'startTimeTv'", TextView.class);
    target.endTimeTv = ViewUtils2.findRequiredViewAsType(source, R.id.endTimeTv, "field 'endTimeTv'", TextView.class);
    target.rePeatTv = ViewUtils2.findRequiredViewAsType(source, R.id.rePeatTv, "field 'rePeatTv'", TextView.class);
    target.checkbox = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.tv_remind = ViewUtils2.findRequiredViewAsType(source, R.id.tv_remind, "field 'tv_remind'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleInfoFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so any later unbind call fails.
    this.target = null;

    target.docSubject = null;
    target.fdDetails = null;
    target.fdPlace = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.rePeatTv = null;
    target.checkbox = null;
    target.tv_remind = null;
  }
}
