/*
 * Row holder for one menu entry. It looks up its views once when it is built and exposes them to
 * the adapter, and setStarted switches between two header views so that one of them is visible.
 */
package com.drarezo.found.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

/**
 * Found Item
 *
 */
public class FoundHolder extends RecyclerView.ViewHolder {
    public View headStart;
    public View headNotStart;
    public ImageView icon;
    public TextView label;
    public View foundLayout;
    public TextView taskCount;

    public FoundHolder(View itemView) {
        super(itemView);
        foundLayout =itemView.findViewById(R.id.found_layout);
        icon = (ImageView) itemView.findViewById(R.id.iv_found);
        label = (TextView) itemView.findViewById(R.id.tv_found);
        headStart = itemView.findViewById(R.id.head_start);
        headNotStart = itemView.findViewById(R.id.head_not_start);
        taskCount = itemView.findViewById(R.id.task_count_tv);
    }

    /**
     * true shows headStart and hides headNotStart, and false does the reverse. For example, the
     * first row of a group gets headStart.
     */
    public void setStarted(boolean started) {
        headNotStart.setVisibility(started ? View.GONE : View.VISIBLE);
        headStart.setVisibility(started ? View.VISIBLE : View.GONE);
    }
}
