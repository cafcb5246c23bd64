/*
 * Draws one calendar day cell: the day number, a highlighted background for today, grey text when
 * monthOffset is not zero, and a status dot when dayStatus has an entry under the date's string
 * form. Only whether an entry exists matters; the stored values are never read.
 */
package ui.calendar.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import calendar.util.CalendarDay;

import com.branoro.schedule.R;
import com.branoro.schedule.widget.calendarexaple.ICalendarAdapter;

public class DayStatusAdapter<T> implements ICalendarAdapter{

    public ArrayMap<String, T> dayStatus;

    public void setDayStatus(ArrayMap<String, T> dayStatus) {
        this.dayStatus = dayStatus;
    }

    @Override
    public View getView(View convertView, ViewGroup parent, CalendarDay date) {
        // A recycled cell is reused as it is. A new one is inflated with attachToRoot false, so
        // the caller adds it to the parent.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_calendar, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        View dotView = convertView.findViewById(R.id.status);

        textView.setText(String.valueOf(date.day));

        if (date.isToday()) {
            textView.setBackgroundResource(R.drawable.background_select_item);
            textView.setTextColor(Color.WHITE);
        } else {
            // The selected state is read from the recycled view itself. A selected cell that is
            // not today gets white text on background_item.
            if (!convertView.isSelected()) {
                // month-year判断字体颜色
                int color = date.monthOffset != 0 ? 0xff9299a1 : 0xff000000;
                textView.setTextColor(color);
            }else{
                textView.setTextColor(0xffffffff);
            }
            textView.setBackgroundResource(R.drawable.background_item);
        }

        // When dayStatus is null, the dot keeps whatever visibility the recycled view last had.
        if (dayStatus != null) {
            // The map's keys must use the same text form that CalendarDay.toString produces, or no
            // dot is shown.
            T status = dayStatus.get(date.toString());
            // 判断状态是否显示
            dotView.setVisibility(status != null ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

}
