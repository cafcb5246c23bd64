/*
 * Stores one process-wide schedule tag in a static field; it is null until first set, and each set
 * overwrites it.
 */
package app.schedule;

public class ScheduleTagHolder {

    public static String scheduleTag;

    public static String getScheduleTag() {
        return scheduleTag;
    }

    public static void setScheduleTag(String scheduleTag) {
        ScheduleTagHolder.scheduleTag = scheduleTag;
    }

}
