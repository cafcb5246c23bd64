/*
 * Feeds a ViewPager with one month grid per page, from YearRange.minYear to YearRange.maxYear,
 * reusing a fixed pool of five inflated month layouts chosen by position modulo the pool size.
 * instantiateItem attaches the pooled layout and posts fillMonth to the handler. fillMonth writes
 * day numbers, today and selected highlighting, schedule marks and a DayClickListener into each of
 * the 6×7 cells. The selected and focus fields are shared between fillMonth, the click listener
 * and selectDate/selectAndNotify. A click updates them first; selectAndNotify then repaints the
 * cell and calls notifyDataSetChanged, which makes the pager re-create and refill its pages
 * because getItemPosition returns POSITION_NONE.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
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

import app.schedule.calendar.listener.DayCell;
import calendar.range.MonthCalculator;
import calendar.range.YearRange;
import app.schedule.calendar.util.DateManager;
import app.schedule.calendar.util.LunarMonth;
import app.schedule.calendar.util.LunarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月日历适配器
 */
public class MonthCalendarAdapter extends PagerAdapter {
    /**
     * Size of the layout pool; pager positions that differ by a multiple of this share one
     * LinearLayout.
     */
    public static int pageCount = 5;
    public DateManager calendarModel;
    public Context context;
    /**
     * Cell index of a day inside its month grid: set from today in initToday and overwritten,
     * minus one, by selectDate and selectAndNotify.
     */
    public int todayOffset;
    public String clickedDate;
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public int focusDay;
    public int todayDay;
    public int todayMonth;
    public int todayYear;
    public LinearLayout[] pages;
    public TextView selectedView;
    public OnCalendarClickListener clickListener;
    /**
     * Dates that get a schedule mark, in the unpadded year-month-day form that fillMonth builds,
     * such as 2024-3-5; entries in any other form never match in hasSchedule.
     */
    public List<String> scheduleDates;
    public MonthCalculator dateUtil;
    public String todayString;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the adapter.
     */
    public Handler handler = new Handler();
    /**
     * Forwards to the private fillMonth so the Runnable posted from instantiateItem can fill a
     * page.
     */
    public static void fillMonthStatic (MonthCalendarAdapter adapter, LinearLayout item, int minYear, int position) {
        adapter.fillMonth(item, minYear, position);
    }
    /**
     * context is assigned before createMonthViews because the pool layouts are inflated from it,
     * and the pool must exist before the pager calls instantiateItem.
     */
    public MonthCalendarAdapter(Context context, DateManager calendarModel ) {
        this.context = context;
        this.calendarModel = calendarModel;
        dateUtil = new MonthCalculator();
        initToday();
        createMonthViews();
    }

    /**
     * 初始化记录今天的年月日信息
     */
    public void initToday() {
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why every displayed or compared date string adds
        // one to the month.
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DATE);

        // 记录今天的偏移量以便展示
        LunarMonth lunarMonth = new LunarMonth(todayYear,todayMonth);
        todayOffset = lunarMonth.getDayPosition(todayDay);
        // Built in the same unpadded form as fillMonth's cell strings, so today's cell is found by
        // string equality.
        todayString = todayYear + "-" + (todayMonth + 1) + "-" + todayDay;
        // 初始化日历展示为当月
        focusDay = todayDay;
        // 初始化选中的日期为今天
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        selectedDay = todayDay;
    }

    /**
     * 更新聚焦的日
     */
    public void updateFocusDay(int offset) {
        // Clamps focusDay to the length of the month at the given pager offset, so a focus of 31
        // becomes 30 when paging to a 30-day month; a smaller focus is kept.
        int[] info = dateUtil.toYearMonth(offset);
        LunarMonth lunarMonth = new LunarMonth(info[0],   info[1]);
        int day = lunarMonth.getDaysOfMonth();
        if (day < focusDay) {
            focusDay = day;
        }
    }

    /**
     * 获取界面展示的月份和聚焦的日
     */
    public int[] getDateInfo(int offset) {
        // Returns {year, zero-based month, focusDay} for the month at the given pager offset.
        int[] item = new int[3];
        int[] info = dateUtil.toYearMonth(offset);
        item[0] = info[0];
        item[1] = info[1];
        item[2] = focusDay;
        return item;
    }

    public MonthCalculator getDateUtil() {
        return dateUtil;
    }

    /**
     * Linear scan with string equality; a null list means no day is marked.
     */
    public boolean hasSchedule(String dateString) {
        if (scheduleDates != null) {
            for (String date : scheduleDates) {
                if (dateString.equals(date)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // One pager position per month in the YearRange span, as LunarUtil counts it.
        return LunarUtil.getMonthCount(YearRange.minYear, YearRange.maxYear);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself as the key object, so identity is enough.
        return arg0 == arg1;
    }

    /**
     * Pages are not removed here; instantiateItem detaches a pooled layout from its old parent
     * when it is reused.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes ViewPager re-create its pages on
        // notifyDataSetChanged, which is how setScheduleDates and selectAndNotify get the grids
        // refilled.
        return POSITION_NONE;
    }

    private void createMonthViews() {
        pages = new LinearLayout[pageCount];
        for (int i = 0; i < pageCount; i++) {
            LinearLayout items =(LinearLayout) View.inflate(context, R.layout.item_month, null);
            pages[i] = items;
        }
    }

    private void fillMonth(LinearLayout view, int minYear, int position) {
        // position is passed as the month together with minYear. normalizeYearMonth adjusts the
        // year-month array in place before it is read, and the same is done for the neighbouring
        // months of leading and trailing cells.
        int[][] dates = calendarModel.getMonthDates(minYear, position);
        Log.i("year", minYear + "");
        int year = minYear;
        int month = position;
        int[] yearMonth = new int[] { year, month };
        calendarModel.normalizeYearMonth(yearMonth);
        LunarMonth lunarMonth = new LunarMonth(yearMonth[0],yearMonth[1]);
        // 获取日历中月的偏移量，即星期几作为月的第一天,一般环境下取值1～7，国外环境可取值0～6
        int firstDayOfMonth = lunarMonth.getFirstDayOfWeek();
        // 获取月天数
        int monthDays = lunarMonth.getDaysOfMonth();
        // The item_month layout must hold six row groups of seven cells, each cell holding the day
        // TextView at child 0 and a mark TextView at child 1.
        for (int i = 0; i < 6; i++) {
            ViewGroup layout = (ViewGroup) view.getChildAt(i);

            for (int j = 0; j < 7; j++) {
                ViewGroup item = (ViewGroup) layout.getChildAt(j);
                TextView focusTextView = (TextView) item.getChildAt(0);
                TextView markTextView = (TextView) item.getChildAt(1);

                focusTextView.setText(dates[i][j] + "");
                int position2 = i * 7 + j; // 日期项位置
                int month2;
                DayCell listener = new DayClickListener(dates[i][j], position2);
                // Cells before the first day belong to the previous month and cells past the last
                // day to the next. Example: firstDayOfMonth 3 and 30 days give cells 0–1 previous,
                // 2–31 current and 32–41 next.
                if (position2 < firstDayOfMonth - 1) {
                    yearMonth = new int[] { year, month - 1 };
                    calendarModel.normalizeYearMonth(yearMonth);
                    listener.setType(0); // 上个月
                } else if (position2 >= firstDayOfMonth + monthDays - 1) {
                    yearMonth = new int[] { year, month + 1 };
                    calendarModel.normalizeYearMonth(yearMonth);
                    listener.setType(2); // 下个月
                } else {
                    yearMonth = new int[] { year, month };
                    calendarModel.normalizeYearMonth(yearMonth);
                    listener.setType(1);// 当前月
                }

                month2 = yearMonth[1];// 获取月
                String dateString = yearMonth[0]+"-"+(yearMonth[1]+1)+"-"+dates[i][j];
                String date=selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
                // Today takes priority: a cell that is both today and selected gets the blue
                // background, a selected cell gets gray, and every other cell gets white.
                if(dateString.equals(todayString)) {
                    focusTextView.setTextColor(Color.WHITE);
                    focusTextView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);

                }else if(dateString.equals(date)){
                    focusTextView.setTextColor(Color.WHITE);//设置字体颜色
                    focusTextView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);

                }else {
                    focusTextView.setTextColor(Color.BLACK);//设置字体颜色
                    focusTextView.setBackgroundResource(R.drawable.bg_btn_calendar_white);
                }



                // The mark is drawn as a bottom compound drawable; clearing it matters because
                // pooled layouts keep drawables from the month they last showed.
                if(hasSchedule(dateString)){
                    focusTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.bg_has_schedule_press);
                }else {
                    focusTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
                listener.setYearMonth(yearMonth[0], month2);
                // A new listener is set on each cell at every fill, carrying that cell's own year,
                // month and type.
                item.setOnClickListener(listener);

            }

        }

    }

    private void setSelectedView(TextView currentSelectedView) {
        if (selectedView != null) {
            selectedView.setTextColor(Color.BLACK);
        }
        currentSelectedView.setTextColor(Color.BLUE);
    }

    /**
     * 日期点击监听器
     *
     */
    @NBSInstrumented
    public class DayClickListener extends DayCell {

        public DayClickListener(int day, int position) {
            super(day, position);
        }

        /**
         * Types 0, 1 and 2 stand for previous, current and next month cells. Every type updates
         * the selected fields and reports the date to clickListener, but only current-month cells
         * are repainted through selectAndNotify.
         */
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int type = getType();
            // The selected fields are set before selectAndNotify, so the refill it triggers paints
            // this day gray in fillMonth.
            clickedDate = getYear() + "-" + (getMonth() + 1) + "-" + getDay();
            selectedYear = getYear();
            selectedMonth = getMonth();
            selectedDay = getDay();
            switch (type) {
                case 0: // 上一个月
                    break;
                case 1: // 当前月
                    selectAndNotify(getYear(), getMonth(),getDay());
                    break;
                case 2: // 下一个月
            }

            // The listener gets a zero-padded date, unlike the unpadded strings used inside the
            // adapter: month index 2 and day 5 of 2024 become 2024-03-05.
            if(clickListener!=null){
                String month;
                String day;
                if(getMonth()+1<10){
                    month = "0"+(getMonth()+1);
                }else {
                    month = (getMonth()+1)+"";
                }
                if(getDay()<10){
                    day = "0"+getDay();
                }else {
                    day = getDay()+"";
                }
                String date = getYear()+"-"+month+"-"+day;
                clickListener.click(v, date);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    public void setOnCalendarClickListener(OnCalendarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setScheduleDates(List<String> scheduleDates) {
        // The previous list is the adapter's own copy, so clearing it leaves the caller's list
        // untouched.
        if(this.scheduleDates!=null){
            this.scheduleDates.clear();
        }
        this.scheduleDates = scheduleDates == null ? null : new ArrayList<String>(scheduleDates);
        // Triggers the refill of attached pages so the marks follow the new list.
        notifyDataSetChanged();
    }


    /**
     * Recolours the given day's text in the pooled page for that month without refilling it: blue
     * for today, red otherwise.
     */
    public void selectDate(int year, int month, int dayOfWeek) {
        focusDay =  dayOfWeek;
        Log.i("selectYear",year+"-"+(month+1)+"-"+dayOfWeek);

        int pageCount=dateUtil.toMonthIndex(year,month);
        LunarMonth lunarMonth = new LunarMonth(year,month);
        todayOffset = lunarMonth.getDayPosition(dayOfWeek) - 1;
        int firstDayOfMonth = lunarMonth.getFirstDayOfWeek();
        // Day 1 sits at cell firstDayOfMonth - 1, so day d sits at d + firstDayOfMonth - 2.
        // Example: firstDayOfMonth 3 and day 10 give cell 11, which is row 1, column 4.
        int position = focusDay + firstDayOfMonth - 2;
        int x = position / 7;
        int y = position % 7;

        // The page is chosen as toMonthIndex modulo the pool size, the same modulo mapping that
        // instantiateItem applies to pager positions.
        LinearLayout layout=pages[pageCount%pages.length];
        ViewGroup line = (ViewGroup) layout.getChildAt(x);
        ViewGroup item = (ViewGroup) line.getChildAt(y);
        TextView focusTextView = (TextView) item.getChildAt(0);

        String date=year+"-"+(month+1)+"-"+dayOfWeek;
        if(date.equals(todayString)){
            focusTextView.setTextColor(Color.BLUE);
        }else {
            focusTextView.setTextColor(Color.RED);//设置字体颜色
        }

    }


    /**
     * Does the same cell lookup as selectDate but paints the blue or gray selection background. It
     * then calls notifyDataSetChanged so attached pages are refilled from the selected fields.
     */
    public void selectAndNotify(int year, int month, int dayOfWeek) {
        focusDay =  dayOfWeek;
        Log.i("selectYear",year+"-"+(month+1)+"-"+dayOfWeek);
        int pageCount=dateUtil.toMonthIndex(year,month);
        LunarMonth lunarMonth = new LunarMonth(year,month);
        todayOffset = lunarMonth.getDayPosition(dayOfWeek) - 1;
        int firstDayOfMonth = lunarMonth.getFirstDayOfWeek();
        int position = focusDay + firstDayOfMonth - 2;
        int x = position / 7;
        int y = position % 7;
        LinearLayout layout=pages[pageCount%pages.length];
        ViewGroup line = (ViewGroup) layout.getChildAt(x);
        ViewGroup item = (ViewGroup) line.getChildAt(y);
        TextView focusTextView = (TextView) item.getChildAt(0);
        String dataString=year+"-"+(month+1)+"-"+dayOfWeek;
        if(dataString.equals(todayString)){
            focusTextView.setTextColor(Color.WHITE);
            focusTextView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
        }else {
            focusTextView.setTextColor(Color.WHITE);//设置字体颜色
            focusTextView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
        }
        notifyDataSetChanged();

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A pooled layout may still be attached for another position, and a View can have only one
        // parent, so it is detached before addView.
        if (pages[position % pages.length].getParent() != null) {
            ((ViewPager) container).removeView(pages[position % pages.length]);
        }

        // Filling is posted rather than done inline, so it runs after instantiateItem returns; the
        // page is attached first and shows its old contents until then.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                fillMonthStatic(MonthCalendarAdapter.this, pages[position % pages.length],
                        YearRange.minYear, position);
                Log.i("position", position + "");
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        ((ViewPager) container).addView(pages[position % pages.length]);

        Log.i("position2", (position % pages.length) + "");
        return pages[position % pages.length];
    }
}
