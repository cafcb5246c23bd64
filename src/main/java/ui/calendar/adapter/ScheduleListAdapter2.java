/*
 * Lists schedule entries as rows with a title, start and end times or an all-day marker, a meeting
 * or plain icon, and an optional date header. Each row keeps a ScheduleViewHolder in its view tag
 * so a recycled view skips the lookups. The header shows on the first row and on any row whose
 * start date differs from the previous row's, so rows group by day only when the items are sorted
 * by start time. formatDate adds the weekday to that header.
 */
package ui.calendar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.ScheduleResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleListAdapter2 extends BaseListAdapter<ScheduleResult.DataBean.CalendarsBean> {

    /**
     * Both formats use the default locale, so the weekday name from E follows the device language;
     * weekFormat puts two spaces between the date and the weekday.
     */
    public SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat weekFormat = new SimpleDateFormat("yyyy-MM-dd  E");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder scheduleViewHolder = null;
        if (convertView == null) {
            // 没有缓存，重新设置布局
            scheduleViewHolder = new ScheduleViewHolder();
            // Inflated with a null root, so the inflater applies no layout params from the parent
            // to the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, null);

            scheduleViewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            scheduleViewHolder.beginTimeView = (TextView) convertView.findViewById(R.id.tv_beginTime);
            scheduleViewHolder.endTimeView = (TextView) convertView.findViewById(R.id.tv_endTime);
            scheduleViewHolder.allDayView = (TextView) convertView.findViewById(R.id.tv_allDay);
            scheduleViewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            scheduleViewHolder.imageView = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(scheduleViewHolder);
        } else {
            // 得到缓存
            scheduleViewHolder = (ScheduleViewHolder) convertView.getTag();
        }
        ScheduleResult.DataBean.CalendarsBean calendar = getItem(position);
        // A null item leaves the recycled views showing the previous row's content.
        if (calendar != null) {
            String sBeginTime = calendar.getStarttime();
            String sEndTime = calendar.getEndtime();

            String beginDate, beginTime, endDate, endTime;
            // 待转换时间格式：日期 + 空格 + 时间
            beginDate = sBeginTime.substring(0, sBeginTime.indexOf(" "));
            beginTime = sBeginTime.substring(sBeginTime.indexOf(" ") + 1, sBeginTime.lastIndexOf(":"));
            endDate = sEndTime.substring(0, sEndTime.indexOf(" "));
            endTime = sEndTime.substring(sEndTime.indexOf(" ") + 1, sEndTime.lastIndexOf(":"));

            int allDayIdx = calendar.getIsallday();
            // Only 1 counts as all-day; any other value shows the start and end times. Both
            // branches set all three visibilities, because the holder may come from a row of the
            // other kind.
            if (allDayIdx == 1) {
                scheduleViewHolder.allDayView.setVisibility(View.VISIBLE);
                scheduleViewHolder.beginTimeView.setVisibility(View.GONE);
                scheduleViewHolder.endTimeView.setVisibility(View.GONE);

            } else {
                scheduleViewHolder.allDayView.setVisibility(View.GONE);
                scheduleViewHolder.beginTimeView.setVisibility(View.VISIBLE);
                scheduleViewHolder.endTimeView.setVisibility(View.VISIBLE);
                scheduleViewHolder.beginTimeView.setText(beginTime);
                scheduleViewHolder.endTimeView.setText(endTime);
            }
            // 第一条总是显示日期
            if (position == 0) {
                scheduleViewHolder.dateView.setVisibility(View.VISIBLE);
                scheduleViewHolder.dateView.setText(formatDate(beginDate));
            } else {
                // 获取前一条日程日期，前后日程时间进行对比
                ScheduleResult.DataBean.CalendarsBean preCalendar = getItem(position - 1);
                String sPreBeginTime = preCalendar.getStarttime();
                String preBeginDate = sPreBeginTime.substring(0, sPreBeginTime.indexOf(" "));
                if (beginDate.equals(preBeginDate)) {
                    scheduleViewHolder.dateView.setVisibility(View.GONE);
                } else {
                    scheduleViewHolder.dateView.setVisibility(View.VISIBLE);
                    scheduleViewHolder.dateView.setText(formatDate(beginDate));
                }
            }
            scheduleViewHolder.titleView.setText(StringUtil.decodeUtf8(calendar.getSubject()));
            int instanceType = calendar.getInstancetype();
            // Only instance type 1 gets the meeting icon; every other value gets the plain item
            // icon.
            if (instanceType == 1) {
                // 是会议
                scheduleViewHolder.imageView.setImageResource(R.drawable.ic_meeting);
            } else {
                scheduleViewHolder.imageView.setImageResource(R.drawable.ic_item);
            }

        }
        return convertView;
    }

    /**
     * Keeps a row's child views so that a recycled row does not need findViewById again.
     */
    public static final class ScheduleViewHolder {
        public TextView titleView;
        public TextView beginTimeView;
        public TextView endTimeView;
        public TextView allDayView;
        public TextView dateView;
        public ImageView imageView;
    }

    /**
     * Turns "yyyy-MM-dd" into the same date plus weekday; text that does not parse is returned as
     * it came.
     */
    public String formatDate(String time) {
        Date date = null;
        try {
            date = ymdFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
        return weekFormat.format(date);
    }
}
