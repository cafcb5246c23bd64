/*
 * Holds the single title text view of a sticky section row, looked up once by the title ID from
 * butterknife.R.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

public class AppListStickyHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public AppListStickyHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
    }
}
