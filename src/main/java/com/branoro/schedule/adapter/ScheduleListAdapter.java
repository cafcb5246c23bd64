/*
 * Lists schedule units in a RecyclerView; each row shows a time range or an all-day label, the
 * decoded subject, and an icon chosen by instance type. bindUnit turns the unit's start and end
 * values into display times. Clicks are handed to the registered OnItemClickListener with the
 * row's current position and the unit. The adapter keeps the list passed to setUnits itself rather
 * than a copy, so later changes the caller makes to it show up on the next bind.
 */
package com.branoro.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日程列表适配器
 */
@NBSInstrumented
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount works before setUnits is called.
     */
    public List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units;
    public OnItemClickListener itemClickListener;

    public ScheduleListAdapter(){
        units = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_allDay)
        public TextView tvAllDay;
        @BindView(R.id.tv_beginTime)
        public TextView tvBeginTime;
        @BindView(R.id.tv_endTime)
        public TextView tvEndTime;
        @BindView(R.id.img)
        public ImageView img;
        @BindView(R.id.title)
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields from itemView through
            // ScheduleListAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this,itemView);
        }
    }

    public void bindUnit(final ViewHolder holder , final int position){
        final CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unit=units.get(position);
        String startDate = unit.getStarttime();
        String endDate = unit.getEndtime();
        try{
            // Start and end are read as epoch milliseconds and formatted in the device's default
            // time zone; Locale.CHINA only sets the formatting symbols. If parsing fails, the
            // exception is printed and the raw strings go on unchanged, so values already in this
            // text form still display. If only the end fails, start is formatted and end stays
            // raw.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long start = Long.parseLong(startDate);
            startDate = sdf.format(new Date(start));

            long end = Long.parseLong(endDate);
            endDate = sdf.format(new Date(end));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            String beginTime;
            // The time is the text between the first space and the last colon: 2024-05-06 09:30:00
            // gives 09:30. Any exception in this block, such as a value with no space, skips the
            // rest of the binding, so the row keeps the title, icon and click handler it had
            // before.
            int startSpace = startDate.indexOf(" ");
            String startDay = startDate.substring(0, startSpace);
            beginTime = startDate.substring(startSpace + 1, startDate.lastIndexOf(":"));

            String endTime;
            int endSpace = endDate.indexOf(" ");
            String endDay = endDate.substring(0, endSpace);
            endTime = endDate.substring(endSpace + 1, endDate.lastIndexOf(":"));

            //判断是否是全天日程
            if (beginTime.equals("00:01") && endTime.equals("23:59")) {
                // Units are treated as all-day only for the exact pair 00:01 and 23:59.
                holder.tvAllDay.setVisibility(View.VISIBLE);
                holder.tvBeginTime.setVisibility(View.GONE);
                holder.tvEndTime.setVisibility(View.GONE);
            } else {
                holder.tvAllDay.setVisibility(View.GONE);
                holder.tvBeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvBeginTime.setText(beginTime);
                holder.tvEndTime.setText(endTime);

            }
            holder.title.setText(StringUtil.decodeUtf8(unit.getSubject()));

            // Instance type 1 gets the meeting icon; every other value gets the item icon.
            if (unit.getInstancetype() == 1) {
                holder.img.setImageResource(R.drawable.ic_meeting);
            } else {
                holder.img.setImageResource(R.drawable.ic_item);

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if(itemClickListener!=null){
                        // getAdapterPosition is read at click time, so it reflects moves since
                        // binding and is RecyclerView.NO_POSITION while the row is being removed;
                        // the unit is the one captured at bind time.
                        itemClickListener.onItemClick(holder.getAdapterPosition(),unit);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the item layout's layout
        // parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item,parent,false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        bindUnit(holder,position);
    }

    public void setUnits(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units) {
        // Replaces the whole list and redraws every row.
        this.units = units;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position,CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unitsBean);
    }


}
