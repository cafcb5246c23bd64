/*
 * Converts between a week index counted from the start of minYear and a [year, zero-based month,
 * week of month] triple, using the day counts and weekdays that LunarMonth and LunarUtil report.
 * toWeekDate turns the index into a day count, then takes whole years and then whole months off
 * it. toWeekIndex adds the days back up and divides by seven.
 */
package calendar.range;

import app.module.schedule.util.LunarMonth;
import app.module.schedule.util.LunarUtil;

public class WeekCalculator extends YearRange{
    private static final int IS_SHIFT_DAY = 8;

    // 周索引换成[year, month, week]
    public int[] toWeekDate(int weekIndex) {
        // The index becomes a day count, shifted by IS_SHIFT_DAY and by the first weekday of
        // minYear's first month; the two loops below use up this count.
        int shiftDay = weekIndex * 7 + IS_SHIFT_DAY - new LunarMonth(minYear, 0).getFirstDayOfWeek();
        int j = 0, year = 0;
        int temp = LunarUtil.getDaysInYear(year + minYear);

        // It subtracts only while the count is strictly greater, so the count stays at least 1,
        // and a day equal to the year's length stays in that year.
        while (shiftDay > temp) {
            shiftDay -= temp;
            year++;
            temp = LunarUtil.getDaysInYear(year + minYear);
        }
        while (shiftDay > new LunarMonth(year + minYear, j).getDayCount()) {
            shiftDay -= new LunarMonth(year + minYear, j).getDayCount();
            j++;
        }
        int month = j;
        int week = new LunarMonth(year + minYear, j).getWeekOfMonth(shiftDay);
        int[] timedate = new int[3];
        timedate[0] = year + minYear;
        timedate[1] = month;
        timedate[2] = week;
        return timedate;
    }

    public String formatWeek(int weekIndex) {
        int[] weekDate = toWeekDate(weekIndex);
        return weekDate[0] + "年" + (weekDate[1] + 1) + "月第" + weekDate[2] + "周";
    }


    public int toWeekIndex(int year, int month, int day) {
        int daysCount = 0, temp = 1;
        // These are the days in the whole years before the given year: 365 each, plus one for each
        // year that LunarUtil.isLeapYear reports.
        temp = (year - minYear) * 365;
        for (int i = minYear; i < year; i++) {
            if (LunarUtil.isLeapYear(i)) {
                temp++;
            }
        }
        int start = new LunarMonth(minYear, 0).getFirstDayOfWeek();
        for (int i = 0; i < month; i++) {
            temp += new LunarMonth(year, i).getDayCount();
        }
        daysCount = temp + day;
        int end = 6 - new LunarMonth(year, month).getDayOfWeek(day);
        // end is the number of days left before weekday slot 6, so adding it moves the day to its
        // week's last slot. Adding start lines the count up with minYear's first weekday before
        // the division by seven.
        return (daysCount + end + start) / 7 - 1;
    }
}
