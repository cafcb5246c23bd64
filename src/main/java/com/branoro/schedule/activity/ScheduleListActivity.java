package com.branoro.schedule.activity;

import android.os.Bundle;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.fragment.ListFragment;
import com.drarezo.base.BaseActivity;

import helper.core.ui.fragment.FragmentUtils;

/**
 * Every entry the user made ("create_me"), in the ListFragment.
 */
public class ScheduleListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        if (savedInstanceState == null) {
            ListFragment fragment = new ListFragment();
            Bundle arguments = new Bundle();
            arguments.putString("uid", CommonApplication.getApp().getLastUid());
            fragment.setArguments(arguments);
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.container_info);
        }
    }
}
