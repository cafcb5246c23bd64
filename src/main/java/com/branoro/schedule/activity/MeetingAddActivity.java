package com.branoro.schedule.activity;

import android.os.Bundle;

import com.branoro.schedule.R;

/**
 * New meeting: the schedule entry form, saved as instance type 1.
 */
public class MeetingAddActivity extends ScheduleAddActivity {

    @Override
    public int instanceType() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.add_meeting);
    }
}
