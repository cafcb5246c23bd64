/*
 * Row holder for an app entry, with an icon and a name, in a list that supports touch dragging.
 * While the row is picked up it turns light gray, and on release it gets back the normal list-item
 * selector background.
 */
package com.drarezo.session.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.widget.itemtouch.ItemTouchHelperViewHolder;
import com.branoro.wrap.R;

public class SessionAppHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public AppCompatImageView icon;
    public TextView name;

    public SessionAppHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.icon_iv);
        name = view.findViewById(R.id.name_tv);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundResource(com.exmidea.R.drawable.selector_list_item);
    }

}
