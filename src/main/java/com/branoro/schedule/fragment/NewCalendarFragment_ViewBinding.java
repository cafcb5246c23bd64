/*
 * Generated ButterKnife binder for NewCalendarFragment: the constructor looks up calendarDateView,
 * header, list and emptyView by id in the inflated view and assigns them, and unbind sets them
 * back to null.
 */
package com.branoro.schedule.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;
import com.branoro.schedule.widget.calendarexaple.CalendarDateView;

public class NewCalendarFragment_ViewBinding implements Unbinder {
  public NewCalendarFragment target;

  @UiThread
  public NewCalendarFragment_ViewBinding(NewCalendarFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, naming the
    // field in the message.
    target.calendarDateView = Utils.findRequiredViewAsType(source, R.id.calendarDateView, "field 'calendarDateView'", CalendarDateView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewCalendarFragment target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarDateView = null;
    target.header = null;
    target.list = null;
    target.emptyView = null;
  }
}
