/*
 * Shows a calendar running from the epoch through today and, when a day is tapped, asks the
 * message manager for roaming messages of the session on that day. onCreate fills the week-name
 * header row, styles each day cell through a decorator, and routes the picker's selection to
 * queryRoamingMsgByDate. That query runs on an IO thread. If the first returned message falls
 * inside the chosen day, it opens the chat screen anchored at that date in roaming mode; otherwise
 * it shows a no-record tip. The sid extra read in onCreate feeds both steps.
 */
package com.drarezo.session.roaming;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.exception.ImHttpException;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ErrorTipBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import app.calendar.widget.CustomDayView;
import app.calendar.widget.NoTodayCellDecorator;
import app.core.common.util.ImEnv;
import app.im.manager.MessageManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class RoamingDateActivity extends McBaseActivity {
    @BindView(com.branoro.connect.R.id.date_picker_view)
    public CalendarPickerView datePickerView;
    @BindView(com.branoro.connect.R.id.day_names_header_row)
    public LinearLayout dayNamesHeaderRow;

    /**
     * Value of the "sid" extra. queryRoamingMsgByDate calls contains on it, so the extra must be
     * present before a date is picked. A "{&}" suffix is cut off only for the roaming query, while
     * the full value goes to the chat screen.
     */
    public String sid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.p_session_activity_roaming_date);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra("sid");

        //region 设置星期cell
        DateFormat dayNameFormat = new SimpleDateFormat(getString(com.branoro.connect.R.string.day_name_format), Locale.getDefault());
        Calendar prevCal = Calendar.getInstance();
        prevCal.setTime(new Date());
        // Taken from the default locale, so the header order follows the locale's first day of
        // week.
        int firstDay = prevCal.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // weekDay can pass SATURDAY (7). With a Monday start (2), i = 6 gives 8, which the
            // lenient calendar rolls over to the Sunday after that Saturday, so the header reads
            // Monday through Sunday.
            int weekDay = firstDay + i;
            prevCal.set(Calendar.DAY_OF_WEEK, weekDay);
            // Assumes the header row holds at least seven TextView children, one per column.
            TextView textView = (TextView) dayNamesHeaderRow.getChildAt(i);
            textView.setText(dayNameFormat.format(prevCal.getTime()));
            // The day is read back from the calendar rather than taken from weekDay, because
            // weekDay may be out of range after the rollover above.
            if (prevCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || prevCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                textView.setTextColor(ContextCompat.getColor(getContext(), com.exmidea.R.color.M06));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), com.exmidea.R.color.M11));
            }
        }
        //endregion

        //region CellDecorator规定日历形状，CalendarPickerView.setCustomDayView()设置自定义View
        datePickerView.setCustomDayView(new CustomDayView());
        // Runs for each cell the picker lays out. Size and typeface are set on every call, so
        // every day number shows 14dip text in the default typeface.
        datePickerView.setDecorators(Collections.singletonList(new NoTodayCellDecorator(){
            @Override
            public void decorate(CalendarCellView cell, Date date) {
                //非本月的cell不显示，周末高亮
                cell.setVisibility(cell.isCurrentMonth() ? View.VISIBLE : View.GONE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    cell.setHighlighted(true);
                }
                cell.getDayOfMonthTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                cell.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT);
            }
        }));
        //endregion

        datePickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final Date date) {
                queryRoamingMsgByDate(date);
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        // Clears the picker's listener for taps on dates outside the range, so those taps report
        // nothing.
        datePickerView.setOnInvalidDateSelectedListener(null);
        Calendar endDate = Calendar.getInstance();
        // Hour 24 rolls the lenient calendar into the next day. The picker's upper bound is
        // exclusive, so this keeps today selectable.
        endDate.set(Calendar.HOUR_OF_DAY, 24);
        // The range starts at Date(0), the epoch. Single mode with today preselected lets one tap
        // pick one day, which fires onDateSelected.
        datePickerView.init(new Date(0), endDate.getTime()).
                inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Fetches roaming messages for the given day using the session's sid. On the main thread it
     * then either opens the chat anchored at that day or shows a tip.
     */
    private void queryRoamingMsgByDate(final Date date) {
        final String imSid;
        // Everything from the first "{&}" on is dropped, so "abc{&}x" becomes "abc". A sid without
        // the marker is used as is.
        if (sid.contains("{&}")) {
            imSid = sid.substring(0, sid.indexOf("{&}"));
        } else {
            imSid = sid;
        }
        Observable.just(date).map(new Function<Date, List<IMMessage>>() {
            @Override
            public List<IMMessage> apply(Date date) throws Exception {
                // The roaming lookup takes seconds, so the millisecond time is divided by 1000;
                // 1,700,000,000,000 ms becomes 1,700,000,000.
                long timeStamp = date.getTime() / 1000L;
                return MessageManagerAccessor.getMessageManager().getRoamingMessage(imSid, timeStamp, 1, ImEnv.current());
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shows the loading indicator once the stream is subscribed, before the
                        // lookup on the IO thread returns.
                        showLoading();
                    }
                })
                .compose(this.<List<IMMessage>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<IMMessage>>(this.getContext()) {
                    // Worked window: for a selected date at 1,700,000,000 s, a first message
                    // stamped 1,700,050,000 s opens the chat, while one at 1,700,086,400 s or
                    // later shows the tip instead. An empty list always shows the tip.
                    @Override
                    public void onSuccess(List<IMMessage> imMessages) throws Exception {
                        // only open the chat when the first roamed message lies before the end of the selected day
                        if (imMessages.size() > 0 && imMessages.get(0).getTimestamp() < (date.getTime() / 1000L + 86400L)) {
                            hideTipsDialog();
                            // Passes the full sid, suffix included, and forwards the name and uid
                            // extras this screen was started with.
                            V5ChatActivity.intent(getContext())
                                    .sid(sid)
                                    .name(getIntent().getStringExtra("name"))
                                    .uid(getIntent().getStringExtra("uid"))
                                    .chatMode(1)
                                    .anchorDate(date)
                                    .roaming(true).start();
                        } else {
                            showTips(3, getString(com.branoro.connect.R.string.p_session_roaming_no_day_record_tip));
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // HTTP errors show their own message. IM errors are mapped by code to a
                        // display message, with the server message passed along. Anything else is
                        // only logged, and the user sees no tip.
                        if (e instanceof HttpException) {
                            showTips(3, e.getMessage());
                        } else if (e instanceof ImHttpException) {
                            ImHttpException httpException = (ImHttpException) e;
                            showTips(3, ErrorTipBean.getErrorMsg(String.valueOf(httpException.getCode()), httpException.getMessage()));
                        } else {
                            MLog.e(e);
                        }
                    }

                    // Left empty, so this observer adds no reporting of its own beyond onFailed.
                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_roaming_title_search_by_date;
    }

    /**
     * Passes each touch to the instrumentation agent before normal dispatch; the return value is
     * the framework's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override below brackets the super call with the instrumentation agent's begin
     * and end hooks, and onStop notifies it before super.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
