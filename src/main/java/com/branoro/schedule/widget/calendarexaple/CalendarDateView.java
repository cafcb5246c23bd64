package com.branoro.schedule.widget.calendarexaple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

/**
 * Months side by side in a pager, the current month in the middle; turning to a month selects its
 * first day (today in the current month).
 */
public class CalendarDateView extends ViewPager {
    public static final int MIDDLE = 600;

    public ICalendarAdapter calendarAdapter;
    public CalendarView.OnItemClickListener onItemClickListener;
    public final android.util.SparseArray<CalendarView> pages = new android.util.SparseArray<>();

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.keyAt(i) != position) {
                        pages.valueAt(i).clearSelection();
                    }
                }
                selectDefault(pages.get(position), position);
            }
        });
    }

    public void setAdapter(ICalendarAdapter adapter) {
        calendarAdapter = adapter;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MIDDLE * 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DATE, 1);
                calendar.add(Calendar.MONTH, position - MIDDLE);
                CalendarView page = new CalendarView(getContext(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendarAdapter);
                page.listener = onItemClickListener;
                container.addView(page);
                pages.put(position, page);
                if (position == getCurrentItem()) {
                    selectDefault(page, position);
                }
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        });
        setCurrentItem(MIDDLE, false);
    }

    public void selectDefault(CalendarView page, int position) {
        if (page != null && page.selected < 0) {
            page.select(page.positionOf(position == MIDDLE ? Calendar.getInstance().get(Calendar.DATE) : 1));
        }
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).listener = listener;
        }
    }

    /** Redraws the cells of the pages made so far. */
    public void notifyDataSetChanged() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).refresh();
        }
    }
}
