/*
 * Binds the five view fields of ScheduleListAdapter.ViewHolder. ButterKnife.bind in that holder's
 * constructor finds this class by the holder's binary class name plus _ViewBinding. The
 * constructor looks each view up by id and throws if one is missing or of another type, and unbind
 * clears the fields once.
 */
package com.branoro.schedule.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class ScheduleListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ScheduleListAdapter.ViewHolder target;

  @UiThread
  public ScheduleListAdapter$ViewHolder_ViewBinding(ScheduleListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvAllDay = Utils.findRequiredViewAsType(source, R.id.tv_allDay, "field 'tvAllDay'", TextView.class);
    target.tvBeginTime = Utils.findRequiredViewAsType(source, R.id.tv_beginTime, "field 'tvBeginTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_endTime, "field 'tvEndTime'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleListAdapter.ViewHolder target = this.target;
    // A second unbind throws, since the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAllDay = null;
    target.tvBeginTime = null;
    target.tvEndTime = null;
    target.img = null;
    target.title = null;
  }
}
