/*
 * Formats epoch milliseconds into display strings, formats ages in seconds into Chinese relative
 * phrases, and parses date strings. Each formatter builds a new SimpleDateFormat with the default
 * locale and time zone, so no formatter instance is shared between threads. The unit constants
 * count seconds, the unit formatRelativeTime expects.
 */
package app.sdk.course.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormats {
    public static final long SECOND = 1L;
    public static final long MINUTE = 60L;
    public static final long HOUR = 3600L;
    public static final long DAY = 86400L;
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatMonthDayTime(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        return formatter.format(timeMilli);
    }

    public static String formatChineseMonthDayTime(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
        return formatter.format(timeMilli);
    }

    public static String formatHourMinute(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(timeMilli);
    }

    public static String formatTime(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(timeMilli);
    }

    public static String formatYearMonth(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        return formatter.format(timeMilli);
    }

    public static String formatDate(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(timeMilli);
    }

    public static String formatDateHour(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH");
        return formatter.format(timeMilli);
    }

    public static String formatChineseDateTime(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return formatter.format(timeMilli);
    }

    public static String formatDateTime(long timeMilli){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(timeMilli);
    }

    /**
     * 格式化时间
     * 默认格式: 00:00:00
     * @param duration 单位: 毫秒
     * @return
     */
    public static String formatDurationMillis(long duration){
        // Example: 3,725,000 ms gives h 1, m 2 and s 5, printed as 01:02:05. 59,000 ms has h 0 and
        // prints as 00:59.
        long h =  (duration/(60*60*1000))%60;
        long m =  (duration/(60*1000))%60;
        long s =  (duration/1000)%60;
        // Hours are shown only when nonzero, so a duration under an hour comes out as mm:ss.
        if(h > 0){
            return String.format("%02d:%02d:%02d",h,m,s);
        }else{
            return String.format("%02d:%02d",m,s);
        }
    }

    /**
     * 格式化时间
     * 默认格式: 00:00:00
     * @param duration 单位: 秒
     * @return
     */
    public static String formatDurationSeconds(long duration){
        // Example: 3725 s gives h 1, m (3725 - 3600) / 60 = 2 and s 5, printed as 01:02:05. 125 s
        // gives 02:05.
        long h =  duration/(60*60);
        long m =  (duration-h*60*60)/(60);
        long s =  duration%(60);
        if(h > 0){
            return String.format("%02d:%02d:%02d",h,m,s);
        }else{
            return String.format("%02d:%02d",m,s);
        }
    }

    /**
     * 格式化相对当前时间: 刚刚, xx分钟前, xx小时前, xx天前
     * @param createTime s
     * @return
     */
    public static String formatTimeAgo(long createTime){
        // The age is taken in seconds and narrowed to int before formatting. A createTime two
        // hours back gives 7200 and the hours phrase with 2. A future createTime gives a negative
        // age and the just-now phrase.
        return formatRelativeTime((int)(System.currentTimeMillis()/1000 - createTime));
    }

    public static Date parseDate(String timeStr, String format){
        // A null or empty pattern falls back to DEFAULT_PATTERN. Text that fails to parse yields
        // the current time instead of an exception.
        if(format == null || "".equals(format)){
            format = DEFAULT_PATTERN;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = formatter.parse(timeStr);
        } catch (ParseException e) {
            d = new Date();
        }
        return d;
    }

    /**
     * Thresholds in seconds: under 60 is just now, 60 to 3599 is whole minutes, 3600 to 86399 is
     * whole hours, and 86400 or more is whole days. Integer division rounds down, so 150 gives 2
     * minutes and 90000 gives 1 day.
     */
    public static String formatRelativeTime(long sensorInterval){
        String resultS;
        if(sensorInterval >= 1*MINUTE){
            if(sensorInterval > 1*MINUTE -1 && sensorInterval < 1*HOUR){
                resultS = sensorInterval/MINUTE + "分钟前";
            }else if(sensorInterval > 1*HOUR -1 && sensorInterval < 1*DAY){
                resultS = sensorInterval/HOUR + "小时前";
            }else if(sensorInterval > 1*DAY -1){
                resultS = sensorInterval/DAY+ "天前";
            }else{
                resultS = "刚刚";
            }
        }else{
            resultS = "刚刚";
        }
        return resultS;
    }

}
