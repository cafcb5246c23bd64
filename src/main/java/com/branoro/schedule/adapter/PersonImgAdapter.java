/*
 * Shows a list of strings as head images, passing each one to the application's loadHeadImage.
 * Rows reuse convertView with an ImgViewHolder stored as the view's tag. It inflates the same item
 * layout as AttendPersonAdapter, and the name view is looked up but given no text.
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

import ui.calendar.adapter.BaseListAdapter;

public class PersonImgAdapter extends BaseListAdapter<String> {

    public CommonApplication application;

    public Context context;

    public LayoutInflater inflater;

    public PersonImgAdapter(Context context){
        this.context = context;
        // Requires an application class that extends CommonApplication.
        application = (CommonApplication) context.getApplicationContext();
        inflater = LayoutInflater.from(context);


    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImgViewHolder holder;
        if(view==null){
            holder = new ImgViewHolder();
            view = inflater.inflate(R.layout.view_attend_person_item, null);
            holder.name = (TextView) view.findViewById(R.id.name_tv);
            holder.icon      = (ImageView) view.findViewById(R.id.icon_iv);
            view.setTag(holder);
        }else{
            holder = (ImgViewHolder) view.getTag();
        }

        String  headImgUrl = getItem(position);

        // A null entry leaves the reused row's icon as it was.
        if(headImgUrl!=null){
            application.loadHeadImage(holder.icon,headImgUrl,"");
        }

        return view;
    }
    public final static class ImgViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
