package com.branoro.schedule.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user's entries, oldest first; times are "yyyy-MM-dd HH:mm:ss".
 */
public class ScheduleResult extends BaseResult {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        public int total;
        public List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        public static class CalendarsBean implements Serializable {
            public int ucalendarid;
            public String userid;
            public String subject;
            public String starttime;
            public String endtime;
            public int isallday;
            public int instancetype;

            public int getUcalendarid() {
                return ucalendarid;
            }

            public String getUserid() {
                return userid;
            }

            public String getSubject() {
                return subject;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public int getIsallday() {
                return isallday;
            }

            public int getInstancetype() {
                return instancetype;
            }
        }
    }
}
