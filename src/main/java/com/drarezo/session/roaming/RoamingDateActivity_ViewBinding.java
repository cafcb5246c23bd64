/*
 * Connects RoamingDateActivity's two view fields to views found by id in the window's decor view,
 * or in a given root, and clears them again on unbind. Each lookup demands a view of the declared
 * type and fails at bind time otherwise.
 */
package com.drarezo.session.roaming;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.squareup.timessquare.CalendarPickerView;

public class RoamingDateActivity_ViewBinding implements Unbinder {
  public RoamingDateActivity target;

  @UiThread
  public RoamingDateActivity_ViewBinding(RoamingDateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamingDateActivity_ViewBinding(RoamingDateActivity target, View source) {
    this.target = target;

    target.datePickerView = Utils.findRequiredViewAsType(source, R.id.date_picker_view, "field 'datePickerView'", CalendarPickerView.class);
    target.dayNamesHeaderRow = Utils.findRequiredViewAsType(source, R.id.day_names_header_row, "field 'dayNamesHeaderRow'", LinearLayout.class);
  }

  /**
   * Unbinding a second time throws, because target is nulled on the first call.
   */
  @Override
  @CallSuper
  public void unbind() {
    RoamingDateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datePickerView = null;
    target.dayNamesHeaderRow = null;
  }
}
