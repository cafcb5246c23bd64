package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.ScheduleInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.drarezo.base.BaseActivity;

import helper.core.ui.fragment.FragmentUtils;

/**
 * One schedule entry: its ScheduleInfoFragment, with a delete action. The entry comes as the
 * "fdid" extra (from the calendar) or as "calendarId" (from a service-number message).
 */
public class ScheduleEditInfoActivity extends BaseActivity {
    public ScheduleInfoFragment infoFragment;

    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID() {
        return unitOf(this);
    }

    /** The entry the intent names, by its "fdid" or its "calendarId". */
    public static CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unitOf(android.app.Activity activity) {
        CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item =
                (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) activity.getIntent().getSerializableExtra("fdid");
        if (item == null) {
            item = new CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
            item.setUcalendarid(activity.getIntent().getIntExtra("calendarId", 0));
        }
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        if (savedInstanceState == null) {
            infoFragment = new ScheduleInfoFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(), infoFragment, R.id.container_info);
        } else {
            infoFragment = (ScheduleInfoFragment) getSupportFragmentManager().findFragmentById(R.id.container_info);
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
