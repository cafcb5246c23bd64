/*
 * Binds PersonResult items to rows of a list view, showing each person's head image, name and
 * position name. Rows reuse convertView: a new row is inflated once and its three views are cached
 * in a PersonViewHolder stored as its tag, and later calls read them back from that tag.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.PersonResult;

import ui.calendar.adapter.BaseListAdapter;

/**
 * 人员列表适配器
 */
public class PersonAdapter extends BaseListAdapter<PersonResult> {
    public LayoutInflater inflater;
    public CommonApplication application;
    public Context context;

    public PersonAdapter(Context context){
        this.context=context;
        inflater = LayoutInflater.from(context);
        // The cast requires the application class to extend CommonApplication; loadHeadImage is
        // called on it for every row.
        this.application = (CommonApplication) context.getApplicationContext();

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PersonViewHolder holder;
        if(view==null){
            holder = new PersonViewHolder();
            view = inflater.inflate(R.layout.person_item, null);
            holder.name = (TextView) view.findViewById(R.id.name_tv);
            holder.position = (TextView) view.findViewById(R.id.position_name_tv);
            holder.icon      = (ImageView) view.findViewById(R.id.icon_iv);
            view.setTag(holder);
        }else{
            holder = (PersonViewHolder) view.getTag();
        }
        PersonResult person = getItem(position);
        // A null item leaves the reused row showing whatever it held before.
        if(person!=null){
            application.loadHeadImage(holder.icon,person.getIcon(),"");
            holder.name.setText(person.getName());
            holder.position.setText(person.getPositionName());
        }
        return view;
    }

    public final static class PersonViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView  position;
    }
}
