/*
 * Shows every schedule entry of one user in a list and opens an edit screen for the tapped entry.
 * onCreateView inflates the layout, binds the views and then calls afterViews. afterViews reads
 * the "uid" argument, sets up the adapter and click handler, and starts getData. getData requests
 * the user's calendars on an io thread and handles the reply on the main thread, either filling
 * the list through refreshList or showing the empty view through showEmptyTv. These two methods
 * switch visibility between the list and the empty view. A Success status event delivered on the
 * main thread reloads the list.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseFragment;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import ui.calendar.adapter.ScheduleListAdapter2;
import schedule.service.ScheduleService;
import app.schedule.core.util.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@NBSInstrumented
public class ListFragment extends BaseFragment {

    @BindView(R2.id.listView)
    public ListView listView;

    @BindView(R2.id.empty_tv)
    public View empty_tv;
    /**
     * Holds the rows shown in listView; refreshList replaces its whole content on each successful
     * load.
     */
    public ScheduleListAdapter2 adapter;
    /**
     * Singleton service whose REST client serves the load request; it is set in afterViews before
     * getData first uses it.
     */
    public ScheduleService scheduleBeanNew;
    /**
     * Read from the arguments Bundle, so the fragment must be created with arguments. If "uid" is
     * absent, getString returns null and that null is passed to the request.
     */
    public String uid;

    /**
     * Needs the bound views, so it runs only after ButterKnife.bind in onCreateView. It ends by
     * starting the first load.
     */
    public void afterViews() {
        uid = getArguments().getString("uid");
        adapter = new ScheduleListAdapter2();
        scheduleBeanNew = ScheduleService.getInstance();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instrumentation enter and exit calls bracket the whole handler body, so exit
                // runs after startActivity returns.
                NBSActionInstrumentation.onItemClickEnter(view, position);
            // The cast requires every item in the adapter to be a ScheduleResult CalendarsBean,
            // which is what refreshList hands to it.
            ScheduleResult.DataBean.CalendarsBean item = (ScheduleResult.DataBean.CalendarsBean) parent.getAdapter().getItem(position);
            // Only the calendar id and user id are copied into a fresh UnitsBean, which both
            // target screens receive under the "fdid" extra.
            CalendarInfoResult.DataBean.CalendarsBean.UnitsBean fdBean = new CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
            fdBean.setUcalendarid(item.getUcalendarid());
            fdBean.setUserid(item.getUserid());

            // instancetype 1 opens the meeting screen; any other value, such as 0 or 2, opens the
            // schedule screen.
            if (item.getInstancetype() == 1) {
                Intent toMeetingInfo = new Intent(mContext, MeetingEditInfoActivity.class);
                toMeetingInfo.putExtra("fdid", fdBean);
                startActivity(toMeetingInfo);
            } else {
                Intent toMeetingInfo = new Intent(mContext, ScheduleEditInfoActivity.class);
                toMeetingInfo.putExtra("fdid", fdBean);
                startActivity(toMeetingInfo);
            }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        getData();
    }

    // 获取该用户的全部日程
    public void getData() {
        // When offline, no loading indicator appears and no request is made; the empty view is
        // shown at once.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showEmptyTv();
            return;
        }
        showLoading();

        // Page 1 with size 10000 fetches everything in one call; entries past 10000 are never
        // requested. The subscription goes to addDisposable; errors end in the empty view.
        addDisposable(scheduleBeanNew.getRestClient()
                .getUserAllCalendars(uid, 1, 10000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleResult>() {
                    @Override
                    public void accept(ScheduleResult result) throws Exception {
                        // The loading indicator is hidden before the branch, so it is cleared on
                        // every reply path.
                        hideLoading();
                        // A null result, a non-zero code or null calendars all end in the empty
                        // view; refreshList makes the list visible again.
                        if (result == null) {
                            showEmptyTv();
                        } else if (result.getCode() == 0) {
                            List<ScheduleResult.DataBean.CalendarsBean> calendars = result.getData().getCalendars();
                            hideLoading();
                            if (calendars != null) {
                                refreshList(calendars);
                            } else
                                showEmptyTv();
                        } else {
                            showEmptyTv();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure of the request or of the reply handling ends here, and the
                        // list is hidden behind the empty view.
                        hideLoading();
                        showEmptyTv();
                    }
                })
        );
    }

    /**
     * 当月最后一天，格式 yyyy-MM-dd
     */
    private String getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    // 当月第一天，格式 yyyy-MM-dd
    private String getMinDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding must come before afterViews, which calls setAdapter on listView and would fail
        // on an unbound field.
        ButterKnife.bind(this, view);
        afterViews();
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    /**
     * Delivered on the main thread, so getData can touch views directly. Only the Success status
     * triggers a reload; every other status is ignored. The delete flow in MeetingInfoFragment
     * posts exactly this Success event.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.StatusEvent statusEvent) {
        switch (statusEvent.getStatus()) {
            case Success:
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces all rows, then notifies the ListView so it redraws. It also reverses any earlier
     * showEmptyTv.
     */
    public void refreshList(List<ScheduleResult.DataBean.CalendarsBean> list) {
        adapter.replaceAll(list);
        adapter.notifyDataSetChanged();
        empty_tv.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list entirely; refreshList undoes this.
     */
    public void showEmptyTv() {
        empty_tv.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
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
