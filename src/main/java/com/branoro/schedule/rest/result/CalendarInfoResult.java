package com.branoro.schedule.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * The entries of a time range, grouped by day ("yyyy-MM-dd").
 */
public class CalendarInfoResult extends BaseResult {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        public List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        public static class CalendarsBean implements Serializable {
            public String date;
            public List<UnitsBean> units;

            public String getDate() {
                return date;
            }

            public List<UnitsBean> getUnits() {
                return units;
            }

            /**
             * One entry of a day; start and end are epoch milliseconds as text.
             */
            public static class UnitsBean implements Serializable {
                public int ucalendarid;
                public String subject;
                public String starttime;
                public String endtime;
                public int instancetype;
                public String userid;

                public String getUserid() {
                    return userid;
                }

                public void setUserid(String userid) {
                    this.userid = userid;
                }

                public int getUcalendarid() {
                    return ucalendarid;
                }

                public void setUcalendarid(int ucalendarid) {
                    this.ucalendarid = ucalendarid;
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

                public int getInstancetype() {
                    return instancetype;
                }

                public void setInstancetype(int instancetype) {
                    this.instancetype = instancetype;
                }
            }
        }
    }
}
