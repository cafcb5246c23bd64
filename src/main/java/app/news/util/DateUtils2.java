/*
 * Turns timestamps and date strings into Chinese display labels: month-day text, relative day
 * names such as today or yesterday, and elapsed-time phrases. formatMonthDay and formatTimeAgo use
 * the shared formatters in the public static fields. The string-parsing methods build their own
 * formatters and expect the two-digit-year pattern yy-MM-dd HH:mm:ss. A parse failure prints the
 * stack trace and yields an empty string.
 */
package app.news.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils2 {

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static SimpleDateFormat FULL_DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	
	/**
	 * MM-dd HH:mm
	 */
	public static SimpleDateFormat SHORT_DATE_TIME_FORMAT = new SimpleDateFormat(
			"MM-dd HH:mm");
	
	
	/**
	 * 昨天 12:20
	 */
	public static SimpleDateFormat YESTERDAY_FORMAT = new SimpleDateFormat(
			"昨天 HH:mm");
	/**
	 * 12月15日 
	 */
	public static SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat(
			"M月d日");

	/**
	 * Chinese numeral for a zero-based month index, or "" if out of range.
	 *
	 * @param number zero-based month index
	 */
	public static String toChineseNumeral(int number) {

		List<String> numerals = new ArrayList<String>();
		numerals.add("一");
		numerals.add("二");
		numerals.add("三");
		numerals.add("四");
		numerals.add("五");
		numerals.add("六");
		numerals.add("七");
		numerals.add("八");
		numerals.add("九");
		numerals.add("十");
		numerals.add("十一");
		numerals.add("十二");

		// Indexes 0 to 11 map to 一 through 十二, matching Date.getMonth and Calendar.MONTH
		// numbering; 12 or -1 give an empty string.
		if (number >= 0 && number < 12) {
			return numerals.get(number);
		} else {
			return "";
		}
	}


	public static String formatMonthDay(long times) {
		return MONTH_DAY_FORMAT.format(new Date(times));
	}

	/**
	 * yy-MM-dd HH:mm:ss
	 */
	public static String formatNewsTime(String strDate) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");		
			Date pubDate = formatter.parse(strDate);
			// The aa pattern inserts the default locale's AM/PM marker ahead of the 24-hour time.
			formatter = new SimpleDateFormat("MM月dd日 aaHH:mm");
			return formatter.format(pubDate);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}


	/**
	 * 
	 * @param strDate: yy-MM-dd HH:mm:ss
	 */
	public static String formatRelativeDate(String strDate) {

		String label = "";

		try {
			//yy-MM-dd HH:mm:ss
			
			SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			Date pubDate = formatter.parse(strDate);

			SimpleDateFormat dayFormatter = new SimpleDateFormat("yy-MM-dd");
			Date today = new Date();
			String pd = dayFormatter.format(pubDate);
			String td = dayFormatter.format(today);

			int pubDateDay = pubDate.getDate();
			int pubDateMonth = pubDate.getMonth() + 1;
			int pubDateYear = pubDate.getYear();

			int todayDay = today.getDate();
			int todayMonth = today.getMonth() + 1;
			int todayYear = today.getYear();

			// Comparing the yy-MM-dd strings rather than raw instants makes any time on today's
			// calendar date count as today.
			if (pd.equals(td)) {

				label = "今天";

			} else if (pubDateYear == todayYear && pubDateMonth == todayMonth
					&& --todayDay == pubDateDay) {

				// The pre-decrement in the condition compares the publish day with the day before
				// today. It runs only when year and month already match, and todayDay is not read
				// afterwards.
				label = "昨天";

			} else {

				// Other dates show the day number followed by the month numeral and 月 inside three
				// nested small tags, so the month renders smaller in HTML text; day 8 of month
				// index 2 gives 8 followed by 三月.
				label = pubDate.getDate()
						+ "<small><small><small>"
						+ toChineseNumeral(pubDate.getMonth())
						+ "月</small></small></small>";

			}

		} catch (Exception e) {
			e.printStackTrace();
			return label;
		}

		return label;
	}

	public static String formatTimeAgo(long times) {

		String strago = "";

		long current = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(current));

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		System.err.println(currentYear + " " + currentMonth + "  "
				+ currentDay);

		Date dates = new Date(times);
		calendar.setTime(dates);
		int dateYear = calendar.get(Calendar.YEAR);
		int dateMonth = calendar.get(Calendar.MONTH) + 1;
		int dateDay = calendar.get(Calendar.DAY_OF_MONTH);
		System.err.println(dateYear + " " + dateMonth + "  " + dateDay);

		long interval = current - times;

		// Only a timestamp on the current calendar day gets a relative phrase; any other day,
		// earlier or later, falls back to MINUTE_FORMAT.
		if (currentYear == dateYear && currentMonth == dateMonth
				&& currentDay == dateDay) {

			System.err.println(interval);

			// Integer division truncates: an interval of 90,000 ms gives 1分钟前, and 7,500,000 ms
			// gives 125 minutes, then 2小时前. A later time on the same day has a negative interval
			// and reads 刚刚.
			if (interval < 60 * 1000) {
				strago = "刚刚";
			} else if (interval < 60 * 60 * 1000) {
				strago = interval / 60 / 1000 + "分钟前";
			} else {
				strago = interval / 60 / 1000 / 60 + "小时前";
			}

		} else {
			strago = MINUTE_FORMAT.format(dates);
		}

		return strago;
	}
}
