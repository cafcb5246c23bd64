/*
 * Displays the details of one meeting and lets the user delete it. afterViews takes the meeting
 * reference from a hosting MeetingEditInfoActivity, and getData then fetches the meeting by its
 * calendar id. showInfo fills the text views, turns the recurrence rule and reminder minutes into
 * labels, and splits attendees by role into a host, participants and copy recipients. Participant
 * ids live in attendPersonList, which is shared by showInfo, the horizontal adapter and the
 * tv_players click that opens PersonListActivity. Deletion runs clickDelete, then a confirmation
 * dialog, then deleteMeeting, then showToast. On success, showToast posts a Success StatusEvent
 * and finishes the host activity. Both requests are bound until DESTROY_VIEW, so their results are
 * dropped once the view is destroyed.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseFragment;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.PersonListActivity;
import com.branoro.schedule.adapter.AttendPersonAdapter;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.trello.rxlifecycle3.android.FragmentEvent;

import schedule.service.ScheduleService;
import app.schedule.core.util.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class MeetingInfoFragment extends BaseFragment {

    @BindView(R2.id.docSubject)
    public TextView docSubject;
    @BindView(R2.id.fdDetails)
    public TextView fdDetails;
    @BindView(R2.id.fdPlace)
    public TextView fdPlace;
    @BindView(R2.id.startTimeTv)
    public TextView startTimeTv;
    @BindView(R2.id.endTimeTv)
    public TextView endTimeTv;
    @BindView(R2.id.rePeatTv)
    public TextView rePeatTv;
    @BindView(R2.id.tv_compere)
    public TextView tv_compere;
    @BindView(R2.id.tv_copyTo)
    public TextView tv_copyTo;

    @BindView(R2.id.empty_tv)
    public View empty_tv;
    @BindView(R2.id.scrollView)
    public View scrollView;
    @BindView(R2.id.selected_players)
    public RecyclerView selected_players;

    @BindView(R2.id.tv_remind)
    public TextView tv_remind;
    @BindView(R2.id.tv_players)
    public TextView tv_players;

    /**
     * Set only when the host is MeetingEditInfoActivity and null otherwise. deleteMeeting and
     * showToast both read it.
     */
    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    public ScheduleService scheduleBeanNew;

    public AttendPersonAdapter playersAdapter;
    /**
     * showInfo replaces this with a new list on each call. The click listener reads the field at
     * click time, so it always sees the latest participants.
     */
    public ArrayList<String> attendPersonList = new ArrayList<>();

    public void afterViews() {
        scheduleBeanNew = ScheduleService.getInstance();
        playersAdapter = new AttendPersonAdapter();
        final LinearLayoutManager playersLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Participants are laid out in one horizontal row.
        playersLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected_players.setLayoutManager(playersLinearLayoutManager);
        // Tells RecyclerView that content changes do not resize the view itself, which lets it
        // skip relayout on updates.
        selected_players.setHasFixedSize(true);
        selected_players.setAdapter(playersAdapter);
        // Only this host can supply the meeting reference; under any other host no request is made
        // and the empty view is shown.
        if (getActivity() instanceof MeetingEditInfoActivity) {
            item = ((MeetingEditInfoActivity) getActivity()).getFdID();
            getData(item.getUcalendarid());
        } else {
            showEmptyTv();
        }
        tv_players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // With no participants loaded, the tap does nothing.
                if (attendPersonList.size() != 0) {
                    Intent intent = new Intent(mContext, PersonListActivity.class);
                    intent.putStringArrayListExtra("jids", attendPersonList);
                    startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * OK dismisses the dialog and then calls deleteMeeting. Cancel only dismisses, so nothing is
     * sent.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(R.string.delete_meeting);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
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
     * Opens the confirmation only; no request leaves until the user presses OK.
     */
    public void clickDelete() {
        showDialog();
    }

    public void deleteMeeting() {
        // When offline, a failure toast is posted to the UI thread and the method returns before
        // any loading indicator is shown.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return;
        }
        showLoading();
        // Deletes by the same calendar id that getData loaded, taken from item.
        scheduleBeanNew.getRestClient().deleteUserCalendar(item.getUcalendarid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<DeleteResult>() {
                    @Override
                    public void accept(DeleteResult result) throws Exception {
                        hideLoading();
                        // The reply is judged in showToast. The error path passes null, which
                        // gives the same failure toast as a non-zero code.
                        showToast(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        showToast(null);
                    }
                });
    }

    /**
     * fdId is the calendar id taken from item in afterViews.
     */
    public void getData(int fdId) {
        showLoading();
        scheduleBeanNew.getRestClient()
                .getUserCalendar(fdId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        // Only a null reply or one without data shows the empty view; the result
                        // code is not checked before showInfo.
                        if (result != null && result.getData() != null) {
                            showInfo(result);
                        } else {
                            showEmptyTv();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a failed request, the loading indicator is cleared and the details
                        // are hidden behind the empty view.
                        hideLoading();
                        showEmptyTv();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_meeting_info, container, false);
        // Binding must come before afterViews, which configures selected_players and tv_players.
        ButterKnife.bind(this, view);
        afterViews();
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    /**
     * Hides the whole details scroll area, not only a list.
     */
    public void showEmptyTv() {
        empty_tv.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    public void showInfo(UserCalendarResult result) {
        hideLoading();
        UserCalendarResult.DataBean data = result.getData();
        // Subject, description and location all pass through StringUtil.decodeUtf8 before display.
        docSubject.setText(StringUtil.decodeUtf8(data.getSubject()));
        fdDetails.setText(StringUtil.decodeUtf8(data.getDescription()));
        fdPlace.setText(StringUtil.decodeUtf8(data.getLocation()));

        String starttime = data.getStarttime();
        String endtime = data.getEndtime();
        // Drops everything from the last colon onward, so "10:15:00" is shown as "10:15".
        startTimeTv.setText(starttime.substring(0, starttime.lastIndexOf(":")));
        endTimeTv.setText(endtime.substring(0, endtime.lastIndexOf(":")));

        // An empty or null rule shows "无". Otherwise the rule is checked for DAILY, then WEEKLY,
        // then MONTHLY, and the first match wins; "FREQ=WEEKLY" gives "每周". A non-empty rule with
        // none of the three leaves the text unchanged.
        String recurringrule = data.getRecurringrule();
        if (TextUtils.isEmpty(recurringrule)) {
            rePeatTv.setText("无");
        } else {
            if (recurringrule.contains("DAILY")) {
                rePeatTv.setText("每天");
            } else if (recurringrule.contains("WEEKLY")) {
                rePeatTv.setText("每周");
            } else if (recurringrule.contains("MONTHLY")) {
                rePeatTv.setText("每月");
            }
        }

        // Reminder values are minutes, with -1 meaning none. 60 gives one hour and 1440 gives one
        // day, and any value not listed leaves tv_remind unchanged.
        int reminder = data.getReminder();
        if (reminder == -1) {
            tv_remind.setText("无");
        } else if (reminder == 10) {
            tv_remind.setText("提前10分钟");
        } else if (reminder == 20) {
            tv_remind.setText("提前20分钟");
        } else if (reminder == 30) {
            tv_remind.setText("提前30分钟");
        } else if (reminder == 60) {
            tv_remind.setText("提前1小时");
        } else if (reminder == 120) {
            tv_remind.setText("提前2小时");
        } else if (reminder == 1440) {
            tv_remind.setText("提前1天");

        }

        List<UserCalendarResult.DataBean.AttendeesBean> attendees = data.getAttendees();

        StringBuilder copyPersons = new StringBuilder();
        // A fresh list on each call stops participants from an earlier load from piling up, and
        // the adapter receives this new reference.
        attendPersonList = new ArrayList<>();
        for (UserCalendarResult.DataBean.AttendeesBean bean : attendees) {
            // Role 0 is the host, and with several hosts the last one processed wins. Role 1 adds
            // the attendee id to the participants. Any other role appends the getCn() name to the
            // copy text.
            int type = bean.getRole();
            if (type == 0) {
                // 主持人
                tv_compere.setText(bean.getUserInfo().getCn());
            } else if (type == 1) {
                // 参与人
                attendPersonList.add(bean.getAttendeeid());
            } else {
                // Every name is followed by a comma, including the last, so two recipients A and B
                // give "A,B,".
                copyPersons.append(bean.getUserInfo().getCn() + ",");
            }
        }
        playersAdapter.setPersons(attendPersonList);
        playersAdapter.notifyDataSetChanged();

        tv_copyTo.setText(copyPersons.toString());
        // Shows the participant count followed by "人", so three participants give "3人".
        tv_players.setText(attendPersonList.size() + "人");
    }

    /**
     * Code 0 shows a success toast, posts a Success StatusEvent carrying item's start time, and
     * finishes the host activity; ListFragment reloads its list on that event. A non-zero code or
     * a null result shows the retry toast and keeps the screen open.
     */
    public void showToast(DeleteResult result) {
        if (result != null) {
            if (result.getCode() == 0) {
                Toast.makeText(getActivity(), "会议删除成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new MdEvent.StatusEvent(MdEvent.Status.Success, item.getStarttime()));
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "会议删除失败！请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "会议删除失败！请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // The instrumentation begin and end calls wrap the superclass call so its duration is
        // measured; the lifecycle behaviour itself is unchanged.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        // Uses the same wrapping as onResume, applied around the start callback.
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }

}
