/*
 * Shows a paged month calendar and, below it, the schedule units of one selected day, both loaded
 * through the schedule REST client. onViewCreated wires the calendar, page and list listeners,
 * then loads a range around the current month and then the current day. getDataForMonth writes
 * each returned day's units into mScheduleMap and hands the map to the day-status adapter. getData
 * loads one day, taking a cached map entry before going to the network, then updates the map and,
 * for the selected day, the list or the empty view. mCalendar holds the selected day and is read
 * by both loaders, and EventBus status events reload a day.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseActivity;
import com.drarezo.http.error.McHttpException;
import com.drarezo.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.drarezo.base.BaseFragment;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.ScheduleListAdapter;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.widget.calendarexaple.CalendarDateView;
import com.branoro.schedule.widget.calendarexaple.CalendarView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.trello.rxlifecycle3.android.FragmentEvent;

import ui.calendar.adapter.DayStatusAdapter;
import app.schedule.core.util.NetworkUtil;
import app.schedule.calendar.util.LunarUtil;
import calendar.util.CalendarDay;
import schedule.service.ScheduleService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

import retrofit2.Response;

@NBSInstrumented
public class NewCalendarFragment extends BaseFragment {


    @BindView(R2.id.calendarDateView)
    public CalendarDateView calendarDateView;
    @BindView(R2.id.header)
    public TextView header;
    @BindView(R2.id.list)
    public RecyclerView list;
    @BindView(R2.id.empty_tv)
    public TextView emptyView;

    /**
     * Receives the whole of mScheduleMap after each month load; the calendar pages are then
     * redrawn through calendarDateView.notifyDataSetChanged.
     */
    public DayStatusAdapter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> mAdapter;
    /**
     * Selected day: the creation-time instant until a day is clicked, then midnight of that day.
     * getData compares fetched days against it, and getDataForMonth builds its range around its
     * month.
     */
    public final Calendar mCalendar = Calendar.getInstance();
    /**
     * Keys are built with "%d-%02d-%02d" from year, 1-based month and day, so getData's keys must
     * match the date strings the server returns to getDataForMonth. A null value marks a day known
     * to have no units; since getData treats null as a cache miss, such days are fetched again
     * each time.
     */
    public ArrayMap<String, List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> mScheduleMap = new ArrayMap<>();
    public ScheduleListAdapter mListAdapter;
    /**
     * Holds only the month request, so a new month load can cancel the previous one; day requests
     * are not tracked here.
     */
    public Disposable mDisposable;

    public String mUid;

    /**
     * The uid goes straight into the field rather than the arguments bundle; onViewCreated
     * substitutes the last uid from CommonApplication whenever it is empty.
     */
    public static NewCalendarFragment newInstance(String mUid) {
        NewCalendarFragment fragment = new NewCalendarFragment();
        fragment.mUid = mUid;
        return fragment;
    }


    /**
     * The dateKey is looked up in mScheduleMap only; null or empty skips the cache and always goes
     * to the network. The passed calendar is mutated while the request runs, so it should not be
     * shared with other code.
     */
    public void getData(String dateKey, Calendar calendar) {
        // Without a network nothing is emitted or cached; only a toast is shown.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // Cached units for the given day come first; the network request runs only when nothing is cached.
            Flowable.concat(Flowable.create(new FlowableOnSubscribe<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> e) throws Exception {
                    // On a miss this branch completes without emitting, which makes concat
                    // subscribe to the network branch next.
                    if (!TextUtils.isEmpty(dateKey)) {
                        List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units = mScheduleMap.get(dateKey);
                        if (units != null) {
                            e.onNext(units);
                        }
                    }
                    e.onComplete();

                }
            }, BackpressureStrategy.LATEST), Flowable.create(new FlowableOnSubscribe<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> e) throws Exception {
                    try {
                        // The time of day is cleared, so the range spans exactly one day from
                        // midnight.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Example: a calendar at 15:40 on some day becomes that day's midnight for
                        // startTime, and adding one day gives the following midnight for endTime.
                        final long startTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        final long endTime = calendar.getTimeInMillis();
                        // execute() blocks until the reply arrives, so it has to run off the main
                        // thread; the subscribeOn below supplies the io scheduler.
                        Response<CalendarInfoResult> response = ScheduleService.getInstance().getRestClient().getUserCalendarList2(mUid, startTime, endTime, 1).execute();
                        // Steps the calendar back to the requested day, because the result
                        // consumer below builds its key and compares the day from this same
                        // object.
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        if (response.isSuccessful()) {
                            CalendarInfoResult calendarInfoResult = response.body();
                            if (calendarInfoResult != null) {
                                // Only the first entry of calendars is used, as the range covers
                                // one day; an empty or missing list and a null body both become an
                                // empty list so the consumer still clears that day.
                                List<CalendarInfoResult.DataBean.CalendarsBean> list = calendarInfoResult.getData().getCalendars();
                                if (list == null || list.isEmpty()) {
                                    e.onNext(new ArrayList<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>());
                                } else {
                                    e.onNext(list.get(0).getUnits());
                                }
                            } else {
                                e.onNext(new ArrayList<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>());
                            }
                            e.onComplete();
                        } else {
                            // A non-2xx reply and any thrown exception both end in the error
                            // consumer, which only logs, leaving the map and views as they were.
                            e.onError(new McHttpException(response.code(), response.message()));
                        }
                    } catch (Exception ignored) {
                        e.onError(ignored);
                    }

                }
            }, BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            showLoading();
                        }
                    }))
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public void accept(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> list) throws Exception {
                            // Rebuilt in the same format as the mScheduleMap keys; on a cache hit
                            // it equals dateKey, since the calendar was not changed.
                            String date = String.format(Locale.getDefault(), "%d-%02d-%02d",
                                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                            // True when the fetched day is the day held in mCalendar, i.e. the
                            // selected day, which need not be the real current day; only then are
                            // the list and empty view changed.
                            boolean isToday = LunarUtil.isSameDay(calendar, mCalendar);
                            if (list.isEmpty()) {
                                if (isToday) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    NewCalendarFragment.this.list.setVisibility(View.GONE);
                                }
                                // The calendar is redrawn only when the day goes from having units
                                // to none; storing null also makes the next getData for this day a
                                // network call.
                                boolean needNotifyDataSetChanged = mScheduleMap.get(date) != null;
                                mScheduleMap.put(date, null);
                                if (needNotifyDataSetChanged) {
                                    calendarDateView.notifyDataSetChanged();
                                }

                            } else {
                                // Redraws only when the day previously had no entry or a null one,
                                // that is, when it gains units.
                                boolean needNotifyDataSetChanged = mScheduleMap.get(date) == null;
                                mScheduleMap.put(date, list);
                                if (needNotifyDataSetChanged) {
                                    calendarDateView.notifyDataSetChanged();
                                }
                                if (isToday) {
                                    emptyView.setVisibility(View.GONE);
                                    NewCalendarFragment.this.list.setVisibility(View.VISIBLE);
                                    // The list adapter is fed only for the selected day, so
                                    // fetching another day refreshes its calendar marker but not
                                    // the list.
                                    mListAdapter.setUnits(list);
                                }
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });

        } else {
            Toast.makeText(getActivity(), R.string.network_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void getDataForMonth() {
        // Cancels an in-flight month request so that a fast page change cannot apply an older
        // range after a newer one.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // Range: one week before the first of the month up to the 15th of the following month.
            Calendar calendar = Calendar.getInstance();
            // Example: with mCalendar in March, the 1st minus seven days falls in late February;
            // adding two months lands in late April, and setting the 15th gives 15 April. The time
            // of day is copied from mCalendar.
            calendar.setTimeInMillis(mCalendar.getTimeInMillis());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            final long startTime = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 2);
            calendar.set(Calendar.DAY_OF_MONTH, 15);
            final long endTime = calendar.getTimeInMillis();
            mDisposable = ScheduleService.getInstance().getRestClient().getUserCalendarList(mUid,
                    startTime, endTime, 1)
                    .map(new Function<CalendarInfoResult, Boolean>() {
                        @Override
                        public Boolean apply(CalendarInfoResult calendarInfoResult) throws Exception {
                            // Writes every returned day into the map under the server's date
                            // string, replacing earlier lists; days absent from the reply keep
                            // what was cached. A reply lacking data or calendars yields false and
                            // writes nothing.
                            if (calendarInfoResult != null && calendarInfoResult.getData() != null
                                    && calendarInfoResult.getData().getCalendars() != null) {
                                List<CalendarInfoResult.DataBean.CalendarsBean> day = calendarInfoResult.getData().getCalendars();
                                for (CalendarInfoResult.DataBean.CalendarsBean bean : day) {
                                    mScheduleMap.put(bean.getDate(), bean.getUnits());
                                }
                                return true;
                            }
                            return false;

                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            showLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // The boolean is not checked: the adapter gets the map and the pages
                            // are redrawn even when the reply wrote nothing.
                            mAdapter.setDayStatus(mScheduleMap);
                            calendarDateView.notifyDataSetChanged();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });

        } else {
            Toast.makeText(getActivity(), R.string.network_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The NBS session calls bracket inflation and binding so the instrumentation can measure
        // view creation.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_new_calendar, container, false);
        // Fills the four @BindView fields through NewCalendarFragment_ViewBinding; they are null
        // until this call.
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.StatusEvent event) {
        // Only the Success status is acted on; every other status leaves the screen unchanged.
        switch (event.getStatus()) {
            case Success:
                // An empty message reloads the selected day from a copy of mCalendar, so getData's
                // changes to the calendar never reach the shared field; null as dateKey bypasses
                // the cache so the day is refetched.
                if (TextUtils.isEmpty(event.getMessage())) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mCalendar.getTimeInMillis());
                    getData(null, calendar);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Otherwise the message is read as "yyyy-MM-dd HH:mm" and that day is
                    // reloaded; getData zeroes hour and minute again and also clears seconds and
                    // milliseconds.
                    calendar.setTime(LunarUtil.parseDate(event.getMessage(), "yyyy-MM-dd HH:mm"));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    getData(null, calendar);
                }
                break;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Falls back to the last known uid when newInstance got an empty or null one.
        if (TextUtils.isEmpty(mUid)) {
            mUid = CommonApplication.getApp().getLastUid();
        }

        mAdapter = new DayStatusAdapter<>();
        calendarDateView.setAdapter(mAdapter);
        calendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void beforeItemChange(View view, int position, CalendarDay day) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                // Today always gets the selected background and white text; other days get the
                // plain background and a text colour chosen by monthOffset.
                if (day.isToday()) {
                    textView.setBackgroundResource(R.drawable.background_select_item);
                    textView.setTextColor(Color.WHITE);
                } else {
                    // Days whose monthOffset is non-zero get the fixed colour constant; days of
                    // the shown month get black.
                    textView.setTextColor(
                            day.monthOffset != 0
                                    ? 0xff9299a1
                                    : Color.BLACK
                    );
                    textView.setBackgroundResource(R.drawable.background_item);
                }
            }

            @Override
            public void onItemClick(View view, int position, CalendarDay day) {
                // getActivity and getString need an attached fragment, so the toolbar and header
                // are updated only while it is added.
                if (isAdded()) {
                    ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.date_ym_format,
                            day.year, day.month));
                    header.setText(getString(R.string.date_ymd_format, day.year, day.month, day.day));
                }
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setTextColor(Color.WHITE);
                // CalendarDay.month is 1-based and Calendar months are 0-based, hence the minus
                // one; the time becomes 00:00 while seconds and milliseconds keep their old
                // values.
                mCalendar.set(day.year, day.month - 1, day.day, 0, 0);

                // The clone shields mCalendar from getData's in-place changes; the key uses the
                // same format as mScheduleMap, so a day already loaded by the month request is
                // served from the cache.
                if (isResumed()) {
                    getData(String.format(Locale.getDefault(), "%d-%02d-%02d",
                            day.year, day.month, day.day), (Calendar) mCalendar.clone());
                }

            }

            @Override
            public void resetView(View view) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setBackgroundResource(R.drawable.background_item);
            }
        });

        calendarDateView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the range around mCalendar's month as it stands when the page is
                // selected.
                getDataForMonth();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mListAdapter = new ScheduleListAdapter();
        mListAdapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item) {
                // Instance type 1 opens the meeting editor, any other value the schedule editor;
                // both receive the clicked unit under the "fdid" extra.
                if (item.getInstancetype() == 1) {
                    Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                    intent.putExtra("fdid", item);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                    intent.putExtra("fdid", item);
                    startActivity(intent);
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mListAdapter);
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.date_ym_format,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1

        ));
        header.setText(getString(R.string.date_ymd_format, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DATE)));
        // Loads the month range first, then the current day from the network, since a null key
        // skips the cache; a fresh Calendar is passed so mCalendar itself is not changed.
        getDataForMonth();
        getData(null, Calendar.getInstance());


    }

    @Override
    public void onResume() {
        // The NBS begin/end calls wrap super.onResume so the instrumentation can time this
        // lifecycle step; onStart below does the same.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }


}
