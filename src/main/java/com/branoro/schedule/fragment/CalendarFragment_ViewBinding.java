/*
 * Looks up the four views bound in CalendarFragment inside the inflated layout, casts each to its
 * field type, and assigns them to the fragment. unbind nulls those fields and drops the target, so
 * a second unbind throws IllegalStateException.
 */
package com.branoro.schedule.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.branoro.schedule.R;

import bind.util.ViewUtils;

public class CalendarFragment_ViewBinding implements Unbinder {
  public CalendarFragment target;

  @UiThread
  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    // The target is kept so unbind can clear the same fields later.
    this.target = target;

    // The quoted text names the field for the lookup helper, which uses it to describe a missing
    // or mistyped view.
    target.mMonthViewPager = ViewUtils.findRequiredViewAsType(source, R.id.vp_month, "field 'mMonthViewPager'", ViewPager.class);
    target.mWeekViewPager = ViewUtils.findRequiredViewAsType(source, R.id.vp_week, "field 'mWeekViewPager'", ViewPager.class);
    target.ll = ViewUtils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll'", ViewGroup.class);
    target.mListView = ViewUtils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper public void unbind() {
    CalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonthViewPager = null;
    target.mWeekViewPager = null;
    target.ll = null;
    target.mListView = null;
  }
}
