/*
 * Shows a native date and time wheel for the page and replies with the picked moment formatted as
 * yyyy-MM-dd HH:mm:ss. execute sends every action to show. show parses the options on the calling
 * thread, stores the start value in the m fields and picks a wheel type. It then posts
 * setDateDialog to the UI thread, where the picker is built and seeded from those fields.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.util.Log;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class DateWheelPlugin extends CordovaPlugin {

    /**
     * Used only as the log tag.
     */
    public final String pluginName = "DatePickerPlugin";

    public static final String ACTION_DATE = "date";
    public static final String ACTION_TIME = "time";

    /**
     * Accepted values of the type option; year and month both select a year-month wheel.
     */
    public static final String TYPE_YEAR = "year";
    public static final String TYPE_MONTH = "month";
    public static final String TYPE_DAY = "day";
    public static final String TYPE_DATETIME = "datetime";

    /**
     * The picker's start value, written by show and read later on the UI thread by setDateDialog;
     * mMonth is zero-based, as Calendar expects.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMinutes;
    public String mType = "";

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Every action opens the picker whatever its name, and true is always returned.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d(pluginName, "DatePicker called with options: " + args);
        this.show(args, callbackContext);
        return true;
    }

    public synchronized void show(final JSONArray args,
                                  final CallbackContext callbackContext) {
        final DateWheelPlugin datePickerPlugin = this;
        final Context currentCtx = cordova.getActivity();
        Calendar calendar = Calendar.getInstance();
        final Date date = Calendar.getInstance().getTime();
        String dateTimeStr;
        String action = "";
        final long minDate, maxDate;
        try {
            JSONObject obj = args.getJSONObject(0);
            action = obj.optString("mode");
            // date, minDate and maxDate are required: a missing key throws and is answered with
            // DateFormat error, while mode and type default to empty strings.
            dateTimeStr = obj.getString("date");
            this.mType = obj.optString("type");
            minDate = obj.getLong("minDate");
            maxDate = obj.getLong("maxDate");
            // date format: month/day/year/hour/minute, -1 means current value
            String[] thedate = dateTimeStr.split("/");
            int year = Integer.parseInt(thedate[2]);
            int month = Integer.parseInt(thedate[0]);
            int day = Integer.parseInt(thedate[1]);
            int hour = Integer.parseInt(thedate[3]);
            int minutes = Integer.parseInt(thedate[4]);
            mYear = year == -1 ? calendar.get(Calendar.YEAR) : year;
            // Input months are one-based and are shifted down by one, while the -1 fallback from
            // Calendar is already zero-based.
            mMonth = month == -1 ? calendar.get(Calendar.MONTH) : (month - 1);
            mDay = day == -1 ? calendar.get(Calendar.DAY_OF_MONTH) : day;
            mHour = hour == -1 ? calendar.get(Calendar.HOUR_OF_DAY) : hour;
            mMinutes = minutes == -1 ? calendar.get(Calendar.MINUTE) : minutes;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("DateFormat error");
            return;
        }
        final TimePickerView.Type type;
        // The mode option is compared only with ACTION_TIME; any other mode falls through to the
        // type switch.
        if (ACTION_TIME.equalsIgnoreCase(action)) {
            type = TimePickerView.Type.HOURS_MINS;
        } else {
            // type is lowercased, so "Day" and "day" match the same case; an empty or unknown type
            // gives the full wheel.
            switch (mType.toLowerCase()) {
                case TYPE_YEAR:
                case TYPE_MONTH:
                    type = TimePickerView.Type.YEAR_MONTH;
                    break;
                case TYPE_DAY:
                    type = TimePickerView.Type.YEAR_MONTH_DAY;
                    break;
                default:
                    type = TimePickerView.Type.ALL;
                    break;
            }
        }

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                datePickerPlugin.setDateDialog(callbackContext, currentCtx, minDate, maxDate, type);
            }
        };
        // Picker views must be created on the UI thread, while execute may run on another thread,
        // so dialog creation is posted there.
        this.cordova.getActivity().runOnUiThread(runnable);
    }

    /**
     * Builds the picker for the chosen type, limits it to a year range, seeds it with the stored
     * start value and replies when a time is selected.
     */
    @SuppressWarnings("deprecation")
    private void setDateDialog(final CallbackContext callbackContext, final Context currentCtx,
                               long minDate, long maxDate, TimePickerView.Type type) {
        TimePickerView pvTime = new TimePickerView(currentCtx, type);
        pvTime.l(true);
        // The range is set only when both bounds are non-zero; the bounds are epoch milliseconds
        // reduced to their years, so their months and days have no effect.
        if (minDate != 0 && maxDate != 0) {
            pvTime.setRange(getYear(minDate), getYear(maxDate));
        }
        Calendar cal = Calendar.getInstance();
        // Calendar.set leaves seconds and milliseconds at the values from the current time.
        cal.set(mYear, mMonth, mDay, mHour, mMinutes);
        pvTime.setTime(cal.getTime());
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only a selection sends a reply; no other listener is registered, so closing the
                // picker without choosing sends nothing back.
                callbackContext.success(dateFormat.format(date));
            }
        });
        pvTime.n();
    }

    /**
     * Converts epoch milliseconds to a year in the device's default time zone.
     */
    private int getYear(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.YEAR);
    }

}
