package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.MeetingInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.drarezo.base.BaseActivity;

import helper.core.ui.fragment.FragmentUtils;

/**
 * One meeting: its MeetingInfoFragment, with a delete action. The meeting comes as "fdid" or as
 * "calendarId", as for ScheduleEditInfoActivity.
 */
public class MeetingEditInfoActivity extends BaseActivity {
    public MeetingInfoFragment infoFragment;

    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID() {
        return ScheduleEditInfoActivity.unitOf(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        if (savedInstanceState == null) {
            infoFragment = new MeetingInfoFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(), infoFragment, R.id.container_info);
        } else {
            infoFragment = (MeetingInfoFragment) getSupportFragmentManager().findFragmentById(R.id.container_info);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            infoFragment.clickDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
