/*
 * Feeds a ViewPager with one page per week, from YearRange.minYear to YearRange.maxYear, using a
 * fixed pool of five week layouts picked by page position modulo five. Each page is added first
 * and filled later through a Handler post: renderWeek writes seven day numbers, works out each
 * cell's year and month, marks today, the selected day and days with schedules, and attaches a
 * DayClickListener. A click stores the new selection, then calls notifyDataSetChanged; because
 * getItemPosition returns POSITION_NONE, every page is built again. Inside the adapter, dates are
 * compared as strings of year, one-based month and day with no zero padding. Only the string sent
 * to the listener is zero-padded.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branoro.schedule.R;
import com.branoro.schedule.listener.OnCalendarClickListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.schedule.calendar.day.BaseDayClickListener;
import app.schedule.calendar.lunar.DateManager;
import app.schedule.calendar.lunar.LunarMonth;
import app.schedule.calendar.lunar.LunarUtil;
import calendar.range.WeekCalculator;
import calendar.range.YearRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 水平的日历
 */
public class WeekCalendarAdapter extends PagerAdapter {

    /**
     * Pages whose positions differ by a multiple of five share one layout object.
     */
    public static int VIEW_COUNT = 5;

    public Context context;
    /**
     * 用来帮助计算日历的实体
     */
    public DateManager calendarHelper;
    /**
     * 当前的年,月,日
     */
    public int currentYear, currentMonth, currentDay;

    /**
     * 选择的年月日
     */
    public int selectedYear, selectedMonth, selectedDay;
    /**
     * Both use year-month-day with a one-based month and no padding, so month index 2 and day 5
     * end in "-3-5"; renderWeek builds cell strings the same way to match them.
     */
    public String selectedDate, todayDate;
    /**
     * 保存缓存的周视图
     */
    public LinearLayout[] weekLayouts;
    /**
     * 选择的列索引
     */
    public int selectedColumn;
    /**
     * 保存当前选择的文本
     */
    public TextView selectedTextView;

    public OnCalendarClickListener calendarClickListener;
    /**
     * 用来帮助计算周信息的实体
     */
    public WeekCalculator weekHelper;
    /**
     * 每一天对应的文本是否有日程的标记
     */
    public List<String> scheduleDates;

    /**
     * initWeekViews must run before anything renders, and initToday then makes today both the
     * current and the selected date and sets selectedColumn.
     */
    public WeekCalendarAdapter(Context context, DateManager calendarHelper) {
        this.context = context;
        this.calendarHelper = calendarHelper;
        this.weekHelper = new WeekCalculator();
        initWeekViews();
        initToday();
    }

    /**
     * 初始化当前日期
     */
    private void initToday() {
        // Calendar.MONTH is zero-based, so only the string adds 1 and the stored month stays
        // zero-based.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        computeSelectedColumn(currentYear, currentMonth, currentDay);
        todayDate = currentYear + "-" + (currentMonth + 1) + "-" + currentDay;
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        selectedDay = currentDay;
    }

    /**
     * 通过年月日包装着周视图
     *
     * @param month  这里的月份是计算机月份,需要加1表示日历上的月份
     */
    private void renderWeek(LinearLayout weekLayout, int year, int month, int day) {
        // weekDate holds the seven day-of-month numbers, and firstDate holds the given date after
        // calendarHelper.normalizeDate has changed it in place; instantiateItem passes a day count
        // such as position*7+1 in month 0.
        int[] weekDate = calendarHelper.getWeekDays(year, month, day);
        int[] firstDate = new int[]{year, month, day};
        calendarHelper.normalizeDate(firstDate);

        //是否跨月
        boolean isAcrossMonths = false;
        // A week that crosses into a new month has a first cell larger than its last, as in 29 to
        // 4, where 29 > 4.
        if (weekDate[0] > weekDate[6]) {
            isAcrossMonths = true;
        }

        for (int k = 0; k < 7; k++) {
            ViewGroup linearLayout = (ViewGroup) weekLayout.getChildAt(k);
            ((TextView) linearLayout.getChildAt(1)).setText("");
            TextView textView = (TextView) linearLayout.getChildAt(0);
            textView.setText(weekDate[k] + "");
            //事件
            DayClickListener dayClickListener = new DayClickListener(weekDate[k], k);
            //需要加多一月
            int[] lunarDate;
            if (!isAcrossMonths) {
                lunarDate = new int[]{firstDate[0], firstDate[1]};
                dayClickListener.setMonthOffset(1);
            } else {
                // A crossing week holds only late and early day numbers, so 15 splits them. If
                // firstDate's day is above 15, firstDate is in the earlier month: late cells keep
                // its month and early cells get month+1, with offset 2. Otherwise late cells get
                // month-1, with offset 0. For cells 29..4 and a firstDate day of 30, cells 29, 30
                // and 31 keep the month and cells 1 to 4 move to the next one.
                if (firstDate[2] > 15) {
                    //如果当前是16,则下半个月加1;
                    if (weekDate[k] > 15) {
                        lunarDate = new int[]{firstDate[0], firstDate[1]};
                        dayClickListener.setMonthOffset(1);
                    } else {
                        lunarDate = new int[]{firstDate[0], firstDate[1] + 1};
                        calendarHelper.normalizeMonth(lunarDate);
                        dayClickListener.setMonthOffset(2);
                    }
                } else {
                    if (weekDate[k] < 15) {
                        lunarDate = new int[]{firstDate[0], firstDate[1]};
                        dayClickListener.setMonthOffset(1);
                    } else {
                        lunarDate = new int[]{firstDate[0], firstDate[1] - 1};
                        calendarHelper.normalizeMonth(lunarDate);
                        dayClickListener.setMonthOffset(0);
                    }
                }
            }

            // lunarDate[1] is zero-based, so 1 is added to match the todayDate and selected-date
            // strings.
            String date = lunarDate[0] + "-" + (lunarDate[1] + 1) + "-" + weekDate[k];
            String currentDate = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;

            // If today is also the selected day, the today style wins.
            if (date.equals(todayDate)) {
                //今天
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
            } else if (date.equals(currentDate)) {
                //选择的日期
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
            } else {
                //其他日
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundResource(R.drawable.bg_btn_calendar_white);
            }
            //是否有日程事件
            int drawableId = hasSchedule(date) ? R.drawable.bg_has_schedule_press : 0;
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableId);
            // Set after the month choice above, so the listener reports the cell's adjusted year
            // and month.
            dayClickListener.setYearMonth(lunarDate[0], lunarDate[1]);

            linearLayout.setOnClickListener(dayClickListener);
        }
    }

    /**
     * 初始化周视图
     */
    private void initWeekViews() {
        // Inflated once with no parent and reused for every page, so their children keep their
        // style until renderWeek writes over it.
        weekLayouts = new LinearLayout[VIEW_COUNT];
        for (int i = 0; i < VIEW_COUNT; i++) {
            LinearLayout weekView = (LinearLayout) View.inflate(context, R.layout.item_week, null);
            weekLayouts[i] = weekView;
        }
    }

    /**
     * 设置选择的文本
     */
    private void highlightSelected(TextView textView) {
        // The previous selection goes back to black before the new one turns red.
        if (selectedTextView != null) {
            //将上一个TextView文字修改为黑色
            selectedTextView.setTextColor(Color.BLACK);
        }

        textView.setTextColor(Color.RED);
    }

    /**
     * 通过所在的页面和所在周的列索引来计算出公历日
     *
     * @param position 当前所在的页数
     * @param column   当前所在周的列索引
     */
    public int[] computeWeekDates(int position, int column) {
        //计算出公历日
        int currentDay = position * 7 + 8 - calendarHelper.getMonth(YearRange.minYear, 0).getFirstDayOfWeek();
        int[] date = new int[]{YearRange.minYear, 0, currentDay};
        calendarHelper.normalizeDate(date);

        date[2] = date[2] + column - 6;
        // A result of zero or less borrows once from the previous month: -2 with a 31-day previous
        // month becomes 29.
        if (date[2] <= 0) {
            int[] lunarMonthDate = new int[]{date[0], date[1] - 1};
            calendarHelper.normalizeMonth(lunarMonthDate);
            date[2] += calendarHelper.getMonth(lunarMonthDate[0], lunarMonthDate[1]).getDayCount();
            date[0] = lunarMonthDate[0];
            date[1] = lunarMonthDate[1];
        }

        return date;
    }

    /**
     * 返回周的计算帮助实体
     */
    public WeekCalculator getWeekHelper() {
        return this.weekHelper;
    }

    /**
     * 返回当前对应的公历日
     *
     * @param currentPage 当前页面索引
     * @return 返回的数据数组{0:阳历年,1:阳历月,2:阳历日}
     */
    public int[] getWeekDatesAt(int currentPage) {
        // Uses the current selectedColumn, so the result is the selected weekday of that page's
        // week.
        return computeWeekDates(currentPage, this.selectedColumn);
    }

    /**
     * 判断日期是否有日程
     */
    public boolean hasSchedule(String text) {
        // A linear scan for an exact string match; a null list means no day has a mark.
        if (this.scheduleDates != null) {
            for (String date : scheduleDates) {
                if (text.equals(date)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public int getCount() {
        // The page count spans every week between the two year limits.
        return LunarUtil.getWeekCount(YearRange.minYear, YearRange.maxYear);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Left empty, so a pooled layout can still be attached when it is needed again;
     * instantiateItem detaches it first, because a view with a parent cannot be added twice.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes every notifyDataSetChanged rebuild all pages, so they are drawn again with the
        // current selection and schedule marks.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (weekLayouts[position % weekLayouts.length].getParent() != null) {
            ((ViewPager) container).removeView(weekLayouts[position % weekLayouts.length]);
        }
        // Rendering waits for the Handler's queue, so a page is attached before its cells are
        // refilled; it is rendered as day position*7+1 of month 0 of minYear.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                renderWeek(weekLayouts[position % weekLayouts.length], YearRange.minYear, 0, position * 7 + 1);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        ((ViewPager) container).addView(weekLayouts[position % weekLayouts.length]);
        return weekLayouts[position % weekLayouts.length];
    }

    /**
     * new Handler() binds to the looper of the thread that builds the adapter, and posted renders
     * run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * 刷新当前的周
     */
    public void refreshWeek(int currentPage) {
        int[] currentWeek = getWeekDatesAt(currentPage);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener calendarClickListener) {
        this.calendarClickListener = calendarClickListener;
    }

    /**
     * 设置需要标记的日期
     */
    public void setScheduleDates(List<String> datas) {
        // The previous list is the adapter's own copy, so clearing it leaves the caller's list
        // untouched.
        if (this.scheduleDates != null) {
            this.scheduleDates.clear();
        }
        // The caller's list is copied, and a null list removes all marks; the change shows up
        // through the rebuild that POSITION_NONE causes.
        this.scheduleDates = datas == null ? null : new ArrayList<String>(datas);
        notifyDataSetChanged();
    }

    /**
     * Styles only the newly selected cell, with white text on blue for today and on gray for any
     * other day; the other cells are reset by the page rebuild that the click started.
     */
    public void selectDate(int year, int month, int day) {
        computeSelectedColumn(year, month, day);
        int position = weekHelper.toWeekIndex(year, month, day);

        ViewGroup view = (ViewGroup) weekLayouts[position % weekLayouts.length].getChildAt(selectedColumn);
        TextView textView = (TextView) view.getChildAt(0);
        String selectedDate = year + "-" + (month + 1) + "-" + day;
        if (selectedDate.equals(todayDate)) {
            //今天
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
        } else {
            //其他日
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
        }

    }

    /**
     * 设置选择的列索引
     */
    public void setSelectedColumn(int position) {
        this.selectedColumn = position;
    }

    /**
     * @param month 计算机月份,从0开始
     */
    public void computeSelectedColumn(int year, int month, int day) {
        LunarMonth lunarMonth = new LunarMonth(year, month);
        int dayOfWeek = lunarMonth.getDayOfWeek(day);
        selectedColumn = dayOfWeek - 1;
    }

    @NBSInstrumented
    public class DayClickListener extends BaseDayClickListener {

        /**
         * day is the cell's day of month and index is its column from 0 to 6.
         */
        public DayClickListener(int day, int index) {
            super(day, index);
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // The selected fields are stored before notifyDataSetChanged, so the pages rendered
            // later by posted Runnables already use the new selection.
            selectedDate = getYear() + "-" + (getMonth() + 1) + "-" + getDay();
            selectedYear = getYear();
            selectedMonth = getMonth();
            selectedDay = getDay();
            notifyDataSetChanged();
            selectDate(getYear(), getMonth(), getDay());
            if (calendarClickListener != null) {
                // Unlike the adapter's own strings, the listener gets a zero-padded date: month
                // index 2 and day 5 give "-03-05".
                String month = (getMonth() + 1) < 10 ? "0" + (getMonth() + 1) : (getMonth() + 1) + "";
                String day = getDay() < 10 ? "0" + getDay() : getDay() + "";
                String date = getYear() + "-" + month + "-" + day;
                calendarClickListener.click(view, date);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
