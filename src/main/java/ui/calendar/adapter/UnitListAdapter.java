/*
 * An adapter over the unit entries of a CalendarInfoResult calendar. It uses BaseListAdapter for
 * storage and has the same yyyy-MM-dd to date-plus-weekday formatting as the schedule list, along
 * with a holder type for the views of a unit row.
 */
package ui.calendar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.schedule.rest.result.CalendarInfoResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UnitListAdapter extends BaseListAdapter<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>{

    /**
     * Both formats use the default locale. weekFormat adds the weekday after two spaces, so
     * parsing with ymdFormat and formatting with weekFormat keeps the date and adds its weekday.
     */
    public SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat weekFormat = new SimpleDateFormat("yyyy-MM-dd  E");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * If parsing fails, the text is returned as it came; only "yyyy-MM-dd" text gets its weekday.
     */
    public String formatDate(String time){
        Date date = null;
        try {
            // A parse failure is printed to the error stream before the input is returned.
            date = ymdFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
        return weekFormat.format(date);
    }

    private  void bindHolder(int position,UnitViewHolder holder){}
    
    /**
     * Holds an icon, a container layout and five text views of one unit row.
     */
    public static final class UnitViewHolder {
        public ImageView iconView;
        public LinearLayout container;
        public TextView tagView;
        public TextView labelView;
        public TextView firstView;
        public TextView secondView;
        public TextView thirdView;
    }

}
