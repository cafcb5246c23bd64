/*
 * Shows one calendar entry read-only and lets the user delete it. When the view is created,
 * ButterKnife binds the widgets, afterViews takes the entry from the hosting
 * ScheduleEditInfoActivity, and getData fetches its details on an IO thread; showInfo then fills
 * the widgets on the main thread. clickDelete opens a confirm dialog whose OK button runs
 * deleteMeeting, and showToast turns the reply into a message, an EventBus event and closing the
 * activity on success. The item field, set in afterViews, is shared by the fetch, the delete
 * request and the success event.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseFragment;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import schedule.service.ScheduleService;
import app.schedule.core.util.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Lifecycle callbacks are wrapped in begin/end instrumentation calls around the normal fragment
 * work.
 */
@NBSInstrumented
public class ScheduleInfoFragment extends BaseFragment {
    //日程主题
    @BindView(R.id.docSubject)
    public TextView docSubject;
    //描述
    @BindView(R.id.fdDetails)
    public TextView fdDetails;
    //地点
    @BindView(R.id.fdPlace)
    public TextView fdPlace;
    //开始时间
    @BindView(R.id.startTimeTv)
    public TextView startTimeTv;
    //结束时间
    @BindView(R.id.endTimeTv)
    public TextView endTimeTv;
    //重复日程
    @BindView(R.id.rePeatTv)
    public TextView rePeatTv;
    //全天事件
    @BindView(R.id.checkbox)
    public CheckBox checkbox;
    // 提醒
    @BindView(R.id.tv_remind)
    public TextView tv_remind;
    //新日程服务
    public ScheduleService scheduleBeanNew;
    /**
     * Starts at -1 and is overwritten by showInfo with the reminder value from the fetched entry.
     */
    public int remind = -1;

    /**
     * Set only in afterViews, and only when the host is a ScheduleEditInfoActivity; deleteMeeting
     * and the success path of showToast read it without a null check.
     */
    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;

    /**
     * Parses text in the "yyyy-MM-dd HH:mm" form; on any parse exception the stack trace is
     * printed and the current time is returned instead, so callers cannot tell a failure from a
     * real value.
     */
    public static Date getDate(String str) {
        Date theDate = new Date();
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            theDate = df.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theDate;
    }

    /**
     * Same as getDate but for the date-only "yyyy-MM-dd" form, again falling back to the current
     * time when parsing throws.
     */
    public static Date getDateDay(String str) {
        Date theDate = new Date();
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            theDate = df.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theDate;
    }

    /**
     * Inverse of getDate: formats a Date with the same pattern, so a parsed value formats back to
     * the same text.
     */
    public static String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Date-only counterpart of getTime, matching the pattern read by getDateDay.
     */
    public static String getTimeDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 删除请求弹出框
     */
    private void showDialog() {
        // Built on the hosting activity, so this must run while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_schedule);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts; the request shows its own
                // loading indicator.
                deleteMeeting();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs from onCreateView after binding, so the bound widgets exist before the fetch result
     * reaches showInfo.
     */
    public void afterViews() {
        scheduleBeanNew = ScheduleService.getInstance();
        if (getActivity() instanceof ScheduleEditInfoActivity) {
            ScheduleEditInfoActivity activity = (ScheduleEditInfoActivity) getActivity();
            item = activity.getFdID();
            // The entry's ucalendarid is the key for both this fetch and the later delete request.
            getData(item.getUcalendarid());
        }
    }

    public void clickDelete() {
        showDialog();
    }

    /**
     * 删除请求数据
     */
    public void deleteMeeting() {
        // Loading is shown before the network check, so the offline branch must hide it again
        // before returning.
        showLoading();
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            // The toast is posted through runOnUiThread, so it is shown on the main thread
            // whichever thread calls this.
            getActivity().runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            hideLoading();
            return;
        }
        // The request runs on an IO thread and both callbacks run on the main thread, where they
        // hide the loading indicator and touch the UI.
        Disposable observable = scheduleBeanNew.getRestClient().deleteUserCalendar(item.getUcalendarid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeleteResult>() {
                    @Override
                    public void accept(DeleteResult deleteResult) throws Exception {
                        hideLoading();
                        //回调
                        showToast(deleteResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // A failed request is passed on as null, which showToast reports with the
                        // same failure text as a non-zero code.
                        showToast(null);
                    }
                });
        // The subscription is handed to the base class through addDisposable.
        addDisposable(observable);
    }

    /**
     * Loads the entry with the given id; a null result leaves the widgets as they are, and an
     * error is only printed, with loading hidden in both cases.
     */
    public void getData(int id) {
        showLoading();
        Disposable observable = scheduleBeanNew.getRestClient().getUserCalendar(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        if (result != null) {
                            showInfo(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        throwable.printStackTrace();
                    }
                });
        addDisposable(observable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_schedule_info, container, false);
        // Binding must come before afterViews, because showInfo writes to these fields once the
        // fetch completes.
        ButterKnife.bind(this, view);
        afterViews();
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    /**
     * Expects times with a space between date and time and at least one colon; a value ending in
     * "09:30:00" shows up to "09:30", while an all-day entry shows only the part before the first
     * space.
     */
    public void showInfo(UserCalendarResult userCalendarResult) {
        UserCalendarResult.DataBean data = userCalendarResult.getData();
        int allDay = data.getIsalldayevent();
        String startTime = data.getStarttime();
        String endTime = data.getEndtime();
        startTimeTv.setText(startTime.substring(0, startTime.lastIndexOf(":")));
        endTimeTv.setText(endTime.substring(0, endTime.lastIndexOf(":")));
        // Only the value 1 checks the box; any other value leaves the box as it was.
        if (allDay == 1) {
            checkbox.setChecked(true);
            startTimeTv.setText(startTime.substring(0, startTime.indexOf(" ")));
            endTimeTv.setText(endTime.substring(0, endTime.indexOf(" ")));
        } else {
            startTimeTv.setText(startTime.substring(0, startTime.lastIndexOf(":")));
            endTimeTv.setText(endTime.substring(0, endTime.lastIndexOf(":")));
        }
        // Subject, description and location are passed through StringUtil.decodeUtf8 before
        // display.
        docSubject.setText(StringUtil.decodeUtf8(data.getSubject()));
        fdDetails.setText(StringUtil.decodeUtf8(data.getDescription()));
        fdPlace.setText(StringUtil.decodeUtf8(data.getLocation()));
        String recurringrule = data.getRecurringrule();
        // An empty or null rule gets its own label; otherwise DAILY, WEEKLY and MONTHLY are tested
        // in that order and the first one contained wins. Any other rule leaves the previous text
        // in place.
        if (TextUtils.isEmpty(recurringrule)) {
            rePeatTv.setText("\u65e0");
        } else if (recurringrule.contains("DAILY")) {
            rePeatTv.setText("\u6bcf\u5929");
        } else if (recurringrule.contains("WEEKLY")) {
            rePeatTv.setText("\u6bcf\u5468");
        } else if (recurringrule.contains("MONTHLY")) {
            rePeatTv.setText("\u6bcf\u6708");
        }
        // Only -1, 10, 20, 30, 60, 120 and 1440 have labels; any other value is still stored in
        // remind but leaves the reminder text unchanged.
        remind = data.getReminder();
        if (remind == -1) {
            tv_remind.setText("\u65e0");
        } else if (remind == 10) {
            tv_remind.setText("\u63d0\u524d10\u5206\u949f");
        } else if (remind == 20) {
            tv_remind.setText("\u63d0\u524d20\u5206\u949f");
        } else if (remind == 30) {
            tv_remind.setText("\u63d0\u524d30\u5206\u949f");
        } else if (remind == 60) {
            tv_remind.setText("\u63d0\u524d1\u5c0f\u65f6");
        } else if (remind == 120) {
            tv_remind.setText("\u63d0\u524d2\u5c0f\u65f6");
        } else if (remind == 1440) {
            tv_remind.setText("\u63d0\u524d1\u5929");
        }

    }

    /**
     * 回调消息弹出
     */
    public void showToast(DeleteResult deleteResult) {
        // Success requires both a non-null result and code 0; a null result and a non-zero code
        // show the same failure text.
        if (deleteResult != null) {
            if (deleteResult.getCode() == 0) {
                Toast.makeText(getActivity(), "\u4e8b\u9879\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                //发一个消息通知去更新
                EventBus.getDefault().post(new MdEvent.StatusEvent(MdEvent.Status.Success, item.getStarttime()));
                // Closing the host activity ends this screen once the delete succeeds.
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "\u4e8b\u9879\u5220\u9664\u5931\u8d25\uff01\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), "\u4e8b\u9879\u5220\u9664\u5931\u8d25\uff01\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }
}
