/*
 * Caches the views of an app module tile: count, name, icon, delete and update buttons, a download
 * marker and a RoundRectProgressView. It also reacts to the two ItemTouchHelperViewHolder
 * callbacks by changing the row background.
 */
package com.branoro.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.out.css.R;
import com.branoro.widget.RoundRectProgressView;
import com.branoro.widget.itemtouch.ItemTouchHelperViewHolder;

public class AppModuleHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    public TextView numView;
    public TextView nameView;
    public ImageView iconView;
    public ImageView deleteView;
    public ImageView updateView;
    public View needDownloadView;
    public RoundRectProgressView progressBar;

    public AppModuleHolder(View itemView) {
        super(itemView);
        numView = (TextView) itemView.findViewById(R.id.num_tv);
        iconView = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
        nameView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
        deleteView = (ImageView) itemView.findViewById(com.branoro.connect.R.id.del_iv);
        progressBar = (RoundRectProgressView) itemView.findViewById(R.id.progress_bar);
        updateView = (ImageView) itemView.findViewById(com.branoro.connect.R.id.update_iv);
        needDownloadView = itemView.findViewById(com.branoro.connect.R.id.need_download);
    }

    /**
     * Paints the row light gray. The color stays until onItemClear runs.
     */
    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        // Setting the background resource replaces the gray color set in onItemSelected with the
        // selector drawable from com.exmidea.R.
        itemView.setBackgroundResource(com.exmidea.R.drawable.selector_list_item);
    }
}
