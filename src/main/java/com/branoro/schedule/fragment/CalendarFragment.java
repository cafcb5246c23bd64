/*
 * Shows a month calendar and a week calendar above a list of the selected day's schedule items,
 * and loads those items and the days that have items from the schedule service. afterViews runs
 * from onCreateView once ButterKnife has bound the views: it reads today's date, builds both
 * pagers over one DateManager, adds the list header and wires touch handling, then calls getData.
 * Tapping a day in either pager, or the header's today button, sets dateStr, reloads, and posts a
 * sticky MessageEvent. FControl's callbacks switch between month and week views, and a Success
 * StatusEvent triggers a reload.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.drarezo.base.BaseFragment;
import com.branoro.schedule.FControl;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.MonthCalendarAdapter;
import com.branoro.schedule.adapter.WeekCalendarAdapter;
import com.branoro.schedule.listener.OnCalendarClickListener;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import ui.calendar.adapter.UnitListAdapter;
import calendar.range.MonthCalculator;
import calendar.range.WeekCalculator;
import calendar.range.YearRange;
import app.schedule.core.manager.DateManager;
import app.schedule.core.network.NetworkUtil;
import schedule.service.ScheduleService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class CalendarFragment extends BaseFragment {

    /**
     * Selected day. It starts in sdf form and is replaced by the date string the calendar adapters
     * pass to their click listeners; getData parses it with sdf2.
     */
    public String dateStr;
    /**
     * Today in sdf form, fixed in afterViews.
     */
    public String tvToday;
    public TextView tv_date;
    @BindView(R2.id.vp_month)
    public ViewPager mMonthViewPager;
    @BindView(R2.id.vp_week)
    public ViewPager mWeekViewPager;
    @BindView(R2.id.ll_parent)
    public ViewGroup ll;
    @BindView(R2.id.list)
    public ListView mListView;
    public UnitListAdapter adapter;
    /**
     * Zero-padded pattern, used to parse click dates and the per-day dates returned by the server.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Unpadded pattern, used to parse dateStr and to key the schedule-date list given to both
     * adapters, so those keys have no leading zeros.
     */
    public SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-M-d");
    public String uid;
    public ScheduleService scheduleBeanNew;

    /**
     * Taken from Calendar fields; the month is Calendar.MONTH, which is zero-based, and is passed
     * unchanged to the week and month helpers.
     */
    public int mCurrYear;
    public int mCurrMonth;
    public int mCurrDay;
    /**
     * Height of one calendar row, measured in the runnable posted by initViewPager; it stays 0
     * until that runs, so every drag distance below is 0 before then.
     */
    public int childHeight;
    /**
     * Set to five rows; passed to FControl as the list's drag distance and added to the container
     * height in onResume.
     */
    public float lvTargetDragY;
    /**
     * Month pager translation for the current month, weekRows rows high.
     */
    public float calTargetDragY;
    public MonthCalendarAdapter mMonthAdapter;//月日历数据适配器，负责传递日历数据到各月的日历控件
    public WeekCalendarAdapter mWeekAdapter;//周日历数据适配器，负责传递日历数据到各周的日历控件

    public DateManager mDateManager;//日历数据管理者
    public MonthCalculator mMonthHelper;
    public WeekCalculator mWeekHelper;
    /**
     * Used to run showWeek and hideWeek after the current touch callback has returned, rather than
     * inside FControl's dispatch.
     */
    public Handler mHandler = new Handler();
    /**
     * Set true by any onPageScrolled and cleared just before a jump made by code, so the
     * onPageSelected caused by that jump posts no TipEvent.
     */
    public boolean isMonthScroll = true, isWeekScroll = true;

    /**
     * Returns from week view to month view. The date the week adapter reports for the current page
     * is selected in the month pager, which jumps there without animation and shifts up by
     * weekRows rows. For example, 5 rows at 120 px gives a translationY of -600. Weeks whose year
     * is before YearRange.minYear leave the month pager as it is.
     */
    private void hideWeek() {
        if (mWeekViewPager.getVisibility() != View.INVISIBLE) {
            mWeekViewPager.setVisibility(View.INVISIBLE);
        }
        int[] weeks = mWeekAdapter.getWeekDatesAt(mWeekViewPager.getCurrentItem());
        if (weeks[0] >= YearRange.minYear) {
            int monthIndex = mMonthHelper.toMonthIndex(weeks[0], weeks[1]);
            mMonthAdapter.selectDate(weeks[0], weeks[1], weeks[2]);
            mMonthViewPager.setCurrentItem(monthIndex, false);
            float dragY = calTargetDragY = mMonthAdapter.weekRows * childHeight;//重置月日历平移量
            mMonthViewPager.setTranslationY(-dragY);
        }
    }

    /**
     * Adds a header showing the selected day in long Chinese form, plus a today button, then
     * attaches the schedule adapter. Any exception, such as tvToday failing to parse, skips the
     * rest of this setup, including the adapter and the click handling.
     */
    private void initListView() {
        try {
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年M月d日");
            Date date1 = sdf.parse(tvToday);
            String date = sdf3.format(date1);
            tv_date.setText(date);

            mListView.setDivider(null);
            mListView.addHeaderView(view);
            view.findViewById(R.id.tv_today).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rebuilding the pagers creates a new DateManager and adapters; its posted
                    // runnable then reselects mCurrYear, mCurrMonth and mCurrDay.
                    initViewPager();
                    tv_date.setText(tvToday);
                    dateStr = tvToday;
                    getData();
                    EventBus.getDefault().postSticky(new MdEvent.MessageEvent(dateStr));
                }
            });
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header view, so it is skipped.
                    if (position != 0) {
                        UnitsBean unitsBean = (UnitsBean) parent.getItemAtPosition(position);
                        // Placeholder rows, which getData adds when the response has no calendars,
                        // open nothing.
                        if (!unitsBean.isNull()) {
                            // Instance type 1 opens the meeting editor and every other type opens
                            // the schedule editor; both receive the row under the "fdid" extra.
                            if (unitsBean.getInstancetype() == 1) {
                                Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                                intent.putExtra("fdid", unitsBean);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                                intent.putExtra("fdid", unitsBean);
                                startActivity(intent);
                            }

                        }

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Both adapters share one DateManager, so they work from the same calendar data. The two click
     * listeners do the same thing: store the date, show it in the header in long form, reload, and
     * post a sticky MessageEvent. The final sizing and positioning step is posted, because row
     * height is only known after layout.
     */
    private void initViewPager() {


        mDateManager = new DateManager(5);
        mDateManager.init();// 初始化日历数据管理者
        mMonthAdapter = new MonthCalendarAdapter(getActivity(), mDateManager);
        mMonthHelper = mMonthAdapter.getMonthHelper();
        mMonthViewPager.setAdapter(mMonthAdapter);
        mMonthAdapter.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View view, String date) {
                try {
                    dateStr = date;
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年M月d日");
                    Date date1 = sdf.parse(date);
                    String ds = sdf3.format(date1);
                    tv_date.setText(ds);
                    getData();
                    EventBus.getDefault().postSticky(new MdEvent.MessageEvent(dateStr));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mWeekAdapter = new WeekCalendarAdapter(getActivity(), mDateManager);
        mWeekHelper = mWeekAdapter.getWeekHelper();
        mWeekViewPager.setAdapter(mWeekAdapter);
        mWeekAdapter.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View view, String date) {
                try {
                    dateStr = date;
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年M月d日");
                    Date date1 = sdf.parse(dateStr);
                    String ds = sdf3.format(date1);
                    tv_date.setText(ds);
                    getData();
                    EventBus.getDefault().postSticky(new MdEvent.MessageEvent(dateStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //预先测量月日历控件高度，用以计算平移量
        mMonthViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Reads the first row of the first month page. This relies on the pager having at
                // least one page laid out by the time the runnable runs.
                ViewGroup child = (ViewGroup) mMonthViewPager.getChildAt(0);
                childHeight = child.getChildAt(0).getHeight();
                //初始重设月日历的高度，最多6行
                ViewGroup.LayoutParams layoutParams = mMonthViewPager.getLayoutParams();
                // Six rows is the tallest month. For example, with a childHeight of 120 the month
                // pager becomes 720 px, the week pager 120 px, and lvTargetDragY 600.
                layoutParams.height = childHeight * 6;
                mMonthViewPager.setLayoutParams(layoutParams);

                //初始重设week的高度
                layoutParams = mWeekViewPager.getLayoutParams();
                layoutParams.height = childHeight;
                mWeekViewPager.setLayoutParams(layoutParams);
                lvTargetDragY = childHeight * 5;
                calTargetDragY = childHeight * mMonthAdapter.weekRows;
                //定位到当前日期
                int weekIndex = mWeekHelper.toWeekIndex(mCurrYear, mCurrMonth, mCurrDay);
                mWeekViewPager.setCurrentItem(weekIndex, false);
                mWeekAdapter.selectDate(mCurrYear, mCurrMonth, mCurrDay);

                int monthIndex = mMonthHelper.toMonthIndex(mCurrYear, mCurrMonth);
                mMonthViewPager.setCurrentItem(monthIndex, false);
                mMonthAdapter.selectDate(mCurrYear, mCurrMonth, mCurrDay);
            }
        });
    }

    //周、月日历ViewPager的滚动监听器
    private void initViewPagerListener() {

        //月日历视图
        mMonthViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                isMonthScroll = true;
            }

            @Override
            public void onPageSelected(int position) {
                // The newly selected month is refreshed before the tip is posted; the week
                // listener below follows the same order.
                mMonthAdapter.refreshMonth(position);
                if (isMonthScroll) {
                    EventBus.getDefault().postSticky(new MdEvent.TipEvent(mMonthHelper.formatMonth(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //周日历视图
        mWeekViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                isWeekScroll = true;
            }

            @Override
            public void onPageSelected(int position) {
                mWeekAdapter.refreshWeek(position);
                if (isWeekScroll) {
                    EventBus.getDefault().postSticky(new MdEvent.TipEvent(mWeekHelper.formatWeek(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Switches to week view. The month adapter's selected day is combined with the year and month
     * of the visible month page to find the week. For example, day 31 on a March page gives the
     * week containing 31 March. That week is selected and shown without animation, then the week
     * pager is made visible over the month pager.
     */
    private void showWeek() {
        int selectDay = mMonthAdapter.selectedDay;
        int[] yearMonth = mMonthHelper.toYearMonth(mMonthViewPager.getCurrentItem());
        int weekIndex = mWeekHelper.toWeekIndex(yearMonth[0], yearMonth[1], selectDay);
        mWeekAdapter.selectDate(yearMonth[0], yearMonth[1], selectDay);
        mWeekViewPager.setCurrentItem(weekIndex, false);
        if (mWeekViewPager.getVisibility() != View.VISIBLE) {
            mWeekViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FControl receives the list and the month pager. The three ready flags let each callback act
     * once until a different one fires. For example, repeated isTop calls show the week pager only
     * once, until isBottom or transToDir sets topReady again.
     */
    private void touchControl() {
        final FControl control = new FControl(mListView, mMonthViewPager);
        control.setTopListener(new FControl.ViewTransListener() {
            public boolean topReady = true, bottomReady = true, dirReady = true;

            @Override
            public void isTop() {
                if (topReady) {
                    // Cleared so the week jump inside showWeek does not post a week TipEvent.
                    isWeekScroll = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWeek();
                        }
                    });

                    topReady = false;
                    bottomReady = true;
                    dirReady = true;
                }
            }

            @Override
            public void isBottom() {
                if (bottomReady) {
                    topReady = true;
                    bottomReady = false;
                    dirReady = true;
                }
            }

            @Override
            public void transToDir(boolean isFull) {
                if (dirReady) {
                    topReady = true;
                    bottomReady = true;
                    dirReady = false;
                    // The week pager is only hidden when transToDir reports that the view is not
                    // full.
                    if (!isFull) {
                        isMonthScroll = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideWeek();
                            }
                        });
                    }
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reads the month height on every touch, because weekRows changes with the month
                // on display and childHeight is 0 until measured.
                return control.onTouchEvent(event, lvTargetDragY, childHeight * mMonthAdapter.weekRows);
            }
        });


    }

    /**
     * Order matters here. The current date must be set before initViewPager, because its posted
     * runnable reads it, and initListView needs tvToday and the adapter. The uid falls back to the
     * last stored uid before getData, which uses it.
     */
    public void afterViews() {
        uid = getArguments().getString("uid");
        adapter = new UnitListAdapter();
        scheduleBeanNew = ScheduleService.getInstance();
        Calendar cal = Calendar.getInstance();
        mCurrYear = cal.get(Calendar.YEAR);
        mCurrMonth = cal.get(Calendar.MONTH);
        mCurrDay = cal.get(Calendar.DAY_OF_MONTH);
        dateStr = tvToday = sdf.format(cal.getTime());

        initViewPager();
        initViewPagerListener();
        initListView();
        touchControl();
        if (TextUtils.isEmpty(uid)) {
            uid = CommonApplication.getApp().getLastUid();
        }

        EventBus.getDefault().postSticky(new MdEvent.MessageEvent(dateStr));


        getData();

    }


    /**
     * Without a network connection it shows a toast and returns before the loading indicator
     * starts. Otherwise it starts two requests, one for the selected day's items and one for the
     * days that have items. hideLoading is called by the summary request's callbacks and by the
     * day request's error callback.
     */
    public void getData() {


        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();

                }
            });
            return;
        }
        showLoading();
        try {
            Date date = sdf2.parse(dateStr);
            long beginTime = date.getTime();
            // This is a 24-hour window starting at local midnight of dateStr. 24 * 3600000 =
            // 86,400,000, which still fits in an int.
            long endTime = beginTime + 24 * 3600000;
            addDisposable(scheduleBeanNew.getRestClient().getUserCalendarList(uid, beginTime, endTime, 1)
                    .map(new Function<CalendarInfoResult, List<UnitsBean>>() {
                        @Override
                        public List<UnitsBean> apply(CalendarInfoResult calendarInfoResult) throws Exception {
                            List<UnitsBean> list = new ArrayList<>();
                            // A null result gives an empty list, and null calendars give a single
                            // placeholder row. Otherwise only the first calendar's units are
                            // shown.
                            if (calendarInfoResult != null) {
                                List<CalendarInfoResult.DataBean.CalendarsBean> calendars = calendarInfoResult.getData().getCalendars();
                                if (calendars != null) {
                                    list = calendars.get(0).getUnits();
                                } else {
                                    UnitsBean unitsBean = new UnitsBean();
                                    unitsBean.setNull(true);
                                    list.add(unitsBean);
                                }
                            }
                            return list;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UnitsBean>>() {
                        @Override
                        public void accept(List<UnitsBean> unitsList) throws Exception {
                            refreshList(unitsList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            MLog.e(throwable);
                        }
                    }));
            // The summary window is 190 days either side of now, not of dateStr.
            Date date1 = new Date();
            //小黄条请求当前日期前后约半年内的数据
            long beginTime2 = date1.getTime() - 190L * 24 * 3600000;
            long endTime2 = date1.getTime() + 190L * 24 * 3600000;
            addDisposable(scheduleBeanNew.getRestClient().getUserCalendarList(uid, beginTime2, endTime2, 1).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CalendarInfoResult>() {
                        @Override
                        public void accept(CalendarInfoResult calendarSummaryResult) throws Exception {
                            hideLoading();
                            if (calendarSummaryResult != null) {
                                List<CalendarInfoResult.DataBean.CalendarsBean> caList = calendarSummaryResult.getData().getCalendars();
                                List<String> list = new ArrayList<>();
                                for (CalendarInfoResult.DataBean.CalendarsBean c : caList) {
                                    String s = c.getDate();
                                    // Each server date is reparsed from the padded form into the
                                    // unpadded sdf2 form used by the adapters' schedule-date
                                    // lists.
                                    Date da = sdf.parse(s);
                                    list.add(sdf2.format(da));
                                }
                                refreshDateList(list);

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            MLog.e(throwable);
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    public String getDateStr() {
        return dateStr;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, inflate);

        afterViews();

        return inflate;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.StatusEvent event) {
        // Only Success reloads the data; every other status is ignored.
        switch (event.getStatus()) {
            case Success: // 刷新日程
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the measured height is available. The container grows by lvTargetDragY so the
        // list still fills the screen after moving up by that amount; the height measured at the
        // first resume is kept, so later resumes do not grow it again.
        ll.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
                Object base = ll.getTag(R.id.ll_parent);
                int height = base != null ? (Integer) base : ll.getMeasuredHeight();
                ll.setTag(R.id.ll_parent, height);
                // For example, with a measured height of 1000 and lvTargetDragY of 600, the
                // container becomes 1600 px.
                layoutParams.height = (int) (lvTargetDragY + height);
                ll.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Both calendars get the same list of unpadded date strings.
     */
    public void refreshDateList(List<String> data) {
        mMonthAdapter.setScheduleDates(data);
        mWeekAdapter.setScheduleDates(data);
    }


    /**
     * Replaces the whole list, including any placeholder row, then redraws it.
     */
    public void refreshList(List<UnitsBean> data) {
        adapter.replaceAll(data);
        adapter.notifyDataSetChanged();
    }

}
