/*
 * Renders menu entries as fixed-height text rows, with a divider under every row except the last.
 * Row height starts at 40dp converted to pixels and can be changed with setItemHeight.
 */
package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drarezo.util.SizeUtils;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMenuInfo;

public class ServiceSubMenuAdapter extends McBaseAdapter<ServiceMenuInfo> {

    public static class ViewHolder {
        public TextView nameView;
        public View dividerView;

    }

    public int itemHeight;
    public ServiceSubMenuAdapter(Context context){
        // Converted for the screen density; for example, at density 3 this gives 120px.
        itemHeight = SizeUtils.dp2px(context, 40.0f);
    }

    /**
     * Only rows inflated after this call get the new height; recycled rows keep the height they
     * were created with.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_common_text_list_item, null);
            // The view was inflated with no parent, so its height is set here explicitly with list
            // params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.name_tv);
            holder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceMenuInfo info = getItem(position);
        if (info != null) {
            holder.nameView.setText(info.getName());
        }

        boolean showDivider = true;
        // Example: with 4 items, positions 0 to 2 show the divider and position 3 does not.
        if (position >= getCount() - 1) {
            showDivider = false;
        }
        // The null check lets the layout leave out the divider.
        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
