/*
 * Renders one row per OrganizationNode in a title index list and recycles row views through a
 * ViewHolder kept as the view tag. A node with an empty name shows a fallback string resource. The
 * final position is drawn in blue with its left marker visible, while earlier positions are gray
 * with the marker gone.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;

public class OrganizationTitleIndexAdapter extends McBaseAdapter<OrganizationNode> {

    @Override
    public View getView(int item, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row inflates the layout and caches its two views in a ViewHolder tag; a recycled
        // row reads that holder back, so any convertView passed in must come from this adapter's
        // own layout.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_index_title_list_item, parent, false);

            holder.title = convertView.findViewById(R.id.title);
            holder.left = convertView.findViewById(R.id.left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrganizationNode node = getItem(item);
        if(node != null){
            // A null or empty name falls back to the string resource rather than leaving the title
            // blank.
            if(TextUtils.isEmpty(node.getName())){
                holder.title.setText(parent.getContext().getString(R.string.midea));
            } else {
                holder.title.setText(node.getName());
            }
            // the last entry is the current level and is highlighted
            boolean isSelect = getCount() - 1 == item;
            // Color and marker visibility are set on every bind, in both states, so a recycled row
            // that was once the last entry loses its highlight.
            holder.title.setTextColor(isSelect ? parent.getContext().getResources().getColor(R.color.blue) : parent.getContext().getResources().getColor(R.color.gray));
            holder.left.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        View left;
    }
}
