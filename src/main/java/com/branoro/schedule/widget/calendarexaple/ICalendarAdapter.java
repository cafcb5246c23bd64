package com.branoro.schedule.widget.calendarexaple;

import android.view.View;
import android.view.ViewGroup;

import calendar.util.CalendarDay;

/**
 * Makes (or refreshes, when convertView is given) the cell of one day.
 */
public interface ICalendarAdapter {
    View getView(View convertView, ViewGroup parent, CalendarDay date);
}
