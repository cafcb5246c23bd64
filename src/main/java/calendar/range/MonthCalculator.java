/*
 * Maps between a flat month index, counted from January of minYear, and a [year, zero-based month]
 * pair, and turns an index into display text.
 */
package calendar.range;

public class MonthCalculator extends YearRange{

    // 月索引换成[year, month]
    public int[] toYearMonth(int monthIndex) {
        // With minYear at its default of 2010, index 14 gives a year offset of 1 and month 2, so
        // the result is [2011, 2]. formatMonth shows this as month 3.
        int yearOffset = monthIndex / 12;
        int monthOfYear = monthIndex % 12;
        int year = minYear + yearOffset;
        return new int[]{year, monthOfYear};
    }

    // 年月换成月索引
    public int toMonthIndex(int year, int monthOfYear) {
        int yearOffset = year - minYear;
        return yearOffset * 12 + monthOfYear;
    }

    // month[year, month]转显示文本
    public String formatMonth(int monthIndex) {
        int[] yearMonth = toYearMonth(monthIndex);
        return yearMonth[0] + "年" + (yearMonth[1] + 1) + "月";
    }

}
