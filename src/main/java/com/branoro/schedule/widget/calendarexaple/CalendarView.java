package com.branoro.schedule.widget.calendarexaple;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import calendar.util.CalendarDay;

/**
 * One month page: six weeks of seven cells, Sunday first, the cells made by the adapter.
 */
public class CalendarView extends LinearLayout {

    public interface OnItemClickListener {
        /** The selected cell is about to lose the selection. */
        void beforeItemChange(View view, int position, CalendarDay day);

        void onItemClick(View view, int position, CalendarDay day);

        /** The page's selected cell is cleared (another page was turned to). */
        void resetView(View view);
    }

    public final List<CalendarDay> days = new ArrayList<>();
    public final List<View> cells = new ArrayList<>();
    public ICalendarAdapter adapter;
    public OnItemClickListener listener;
    public int selected = -1;

    public CalendarView(Context context, int year, int month, ICalendarAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        this.adapter = adapter;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            int m = calendar.get(Calendar.MONTH) + 1;
            int y = calendar.get(Calendar.YEAR);
            int offset = Integer.compare(y * 12 + m, year * 12 + month);
            days.add(new CalendarDay(y, m, calendar.get(Calendar.DATE), offset));
            calendar.add(Calendar.DATE, 1);
        }
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int col = 0; col < 7; col++) {
                final int position = row * 7 + col;
                View cell = adapter.getView(null, week, days.get(position));
                week.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                cell.setOnClickListener(v -> select(position));
                cells.add(cell);
            }
        }
    }

    /** Selects the day at the position and tells the listener. */
    public void select(int position) {
        if (selected >= 0 && selected != position) {
            cells.get(selected).setSelected(false);
            if (listener != null) {
                listener.beforeItemChange(cells.get(selected), selected, days.get(selected));
            }
        }
        selected = position;
        cells.get(position).setSelected(true);
        if (listener != null) {
            listener.onItemClick(cells.get(position), position, days.get(position));
        }
    }

    /** Position of the given day of the page's own month. */
    public int positionOf(int day) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).monthOffset == 0 && days.get(i).day == day) {
                return i;
            }
        }
        return -1;
    }

    public void clearSelection() {
        if (selected >= 0) {
            cells.get(selected).setSelected(false);
            if (listener != null) {
                listener.resetView(cells.get(selected));
            }
            selected = -1;
        }
    }

    /** Asks the adapter again for each cell, e.g. after the day marks changed. */
    public void refresh() {
        for (int i = 0; i < cells.size(); i++) {
            adapter.getView(cells.get(i), (LinearLayout) cells.get(i).getParent(), days.get(i));
        }
    }
}
