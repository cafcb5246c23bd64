/*
 * Lays out a multi-article message as a list of three row kinds. Position 0 is a header with a
 * full-width image loaded from the large image URL. The last position is a footer, and all others
 * are middle rows; both use the small image URL. getItemViewType decides both which layout is
 * inflated and how its image is bound, and recycled views keep their holder in the tag.
 */
package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.utils.ScreenUtils;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMessageInfo;

import h.i.a.o.RequestOptions;

public class ServiceMessageMultAdapter extends McBaseAdapter<ServiceMessageInfo> {

    /**
     * Type values must stay within 0..2 to fit the count that getViewTypeCount reports.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_FOOTER = 2;
    public static class ViewHolder {
        public ImageView faceView;
        public TextView titleView;
    }


    /**
     * Half the screen width, set once in the constructor and used as the header image height.
     * Example: a 1080px-wide screen gives a 540px-tall header image.
     */
    public int itemWidth;

    public ServiceMessageMultAdapter(Context context) {
        itemWidth = ScreenUtils.getScreenWidth(context) / 2;
    }

    @Override
    public int getViewTypeCount() {
        // Reports 3 types because getItemViewType can return 0, 1 or 2. ListView requires every
        // type to be less than this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a one-item list shows only a header, and a two-item list
        // shows a header then a footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_MIDDLE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // ListView hands back only views of the same type, so a recycled view's holder matches
        // this layout.
        if (null == convertView) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_chat_multi_header_item, null);
                    break;
                case TYPE_MIDDLE:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_chat_multi_mid_item, null);
                    break;
                case TYPE_FOOTER:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_footer_item, null);
                    break;
            }
            // All three layouts must contain mult_face_iv and mult_title_tv, because every holder
            // is filled the same way.
            holder.faceView = (ImageView) convertView.findViewById(R.id.mult_face_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.mult_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServiceMessageInfo msg = (ServiceMessageInfo) getItem(position);
        if (msg != null) {
            if (type == TYPE_HEADER) {
                // These params require the header image to sit inside a RelativeLayout, and they
                // make it full width and itemWidth tall.
                holder.faceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth));
                RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_picture);
                Glide.with(holder.faceView.getContext()).load(msg.getImgurlB()).apply(options).into(holder.faceView);
            } else {
                // Middle and footer rows load the small image without a fade.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_picture).dontAnimate();
                Glide.with(holder.faceView.getContext()).load(msg.getImgurlS()).apply(options).into(holder.faceView);
            }
            holder.titleView.setText(msg.getTitle());
        }
        return convertView;
    }
}
