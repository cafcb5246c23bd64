package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import schedule.service.ScheduleService;

/**
 * New schedule entry: subject, place, details, start and end ("yyyy-MM-dd HH:mm"), all day. Saved
 * through ScheduleService.addCalendar; the calendar reloads the entry's day on success.
 */
public class ScheduleAddActivity extends BaseActivity {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final int REQUEST_REMIND = 1;
    public static final int REQUEST_REPEAT = 2;

    public EditText subjectEt;
    public EditText placeEt;
    public EditText detailsEt;
    public EditText startTimeEt;
    public EditText endTimeEt;
    public CheckBox allDayCb;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /** Minutes before the start, -1 for none (RemindActivity's values). */
    public int reminder = -1;
    /** RepeatCycleActivity's choice: 0 never, 1 daily, 2 weekly, 3 monthly. */
    public int repeat;
    public static final String[] REPEAT_RULES = {"", "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY"};
    public static final int[] REPEAT_TEXTS = {R.string.repeat_none, R.string.repeat_daily, R.string.repeat_weekly, R.string.repeat_monthly};
    public static final int[] REMINDERS = {-1, 10, 20, 30, 60, 120, 1440};
    public static final int[] REMIND_TEXTS = {R.string.remind_none, R.string.remind_10m, R.string.remind_20m,
            R.string.remind_30m, R.string.remind_1h, R.string.remind_2h, R.string.remind_1d};

    /** 0 for a schedule entry, 1 for a meeting. */
    public int instanceType() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add);
        subjectEt = findViewById(R.id.docSubject);
        placeEt = findViewById(R.id.fdPlace);
        detailsEt = findViewById(R.id.fdDetails);
        startTimeEt = findViewById(R.id.startTimeTv);
        endTimeEt = findViewById(R.id.endTimeTv);
        allDayCb = findViewById(R.id.checkbox);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        startTimeEt.setText(format.format(calendar.getTime()));
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        endTimeEt.setText(format.format(calendar.getTime()));
        findViewById(R.id.tv_remind).setOnClickListener(v -> startActivityForResult(
                new Intent(this, RemindActivity.class).putExtra("fdid", reminder), REQUEST_REMIND));
        findViewById(R.id.rePeatTv).setOnClickListener(v -> startActivityForResult(
                new Intent(this, RepeatCycleActivity.class), REQUEST_REPEAT));
        Button save = findViewById(R.id.btn_save);
        save.setOnClickListener(v -> save());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_REMIND) {
            reminder = data.getIntExtra("remind", -1);
            for (int i = 0; i < REMINDERS.length; i++) {
                if (REMINDERS[i] == reminder) {
                    ((TextView) findViewById(R.id.tv_remind)).setText(REMIND_TEXTS[i]);
                }
            }
        } else if (requestCode == REQUEST_REPEAT) {
            repeat = data.getIntExtra("repeat", 0);
            ((TextView) findViewById(R.id.rePeatTv)).setText(REPEAT_TEXTS[repeat]);
        }
    }

    /** Checks the form and sends it; an entry needs a subject and an end after its start. */
    public void save() {
        String subject = subjectEt.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            Toast.makeText(this, R.string.schedule_subject_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        String start = startTimeEt.getText().toString().trim();
        String end = endTimeEt.getText().toString().trim();
        try {
            if (!format.parse(end).after(format.parse(start))) {
                Toast.makeText(this, R.string.schedule_time_error, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            Toast.makeText(this, R.string.schedule_time_error, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean allDay = allDayCb.isChecked();
        JsonObject calendar = new JsonObject();
        calendar.addProperty("subject", encode(subject));
        calendar.addProperty("location", encode(placeEt.getText().toString().trim()));
        calendar.addProperty("description", encode(detailsEt.getText().toString().trim()));
        // an all-day entry runs from 00:01 to 23:59 of its days, as the list shows it
        calendar.addProperty("starttime", allDay ? start.substring(0, 10) + " 00:01:00" : start + ":00");
        calendar.addProperty("endtime", allDay ? end.substring(0, 10) + " 23:59:00" : end + ":00");
        calendar.addProperty("isalldayevent", allDay ? 1 : 0);
        calendar.addProperty("reminder", reminder);
        calendar.addProperty("recurringrule", REPEAT_RULES[repeat]);
        calendar.addProperty("instancetype", instanceType());
        showLoading();
        disposables.add(ScheduleService.getInstance()
                .addCalendar(CommonApplication.getApp().getLastUid(), calendar.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    hideTipsDialog();
                    if (result != null && result.getCode() == 0) {
                        Toast.makeText(this, R.string.schedule_add_success, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MdEvent.StatusEvent(MdEvent.Status.Success, start));
                        finish();
                    } else {
                        Toast.makeText(this, result == null ? getString(R.string.schedule_add_fail) : result.getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    hideTipsDialog();
                    MLog.e(throwable);
                    Toast.makeText(this, R.string.schedule_add_fail, Toast.LENGTH_SHORT).show();
                }));
    }

    /** Text fields travel URL-encoded, as the detail screens decode them. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
