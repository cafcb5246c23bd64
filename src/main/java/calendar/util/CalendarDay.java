package calendar.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * One day of a month page; month is 1-based, monthOffset is -1/0/1 for a day of the month before,
 * the page's month or the month after.
 */
public class CalendarDay {
    public final int year;
    public final int month;
    public final int day;
    public final int monthOffset;

    public CalendarDay(int year, int month, int day, int monthOffset) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.monthOffset = monthOffset;
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DATE) == day;
    }

    /** "yyyy-MM-dd", the key the day's entries are kept under. */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day);
    }
}
