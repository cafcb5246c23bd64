/*
 * Holds a category row's title and tips text views, looked up once from two different R classes; a
 * missing ID leaves its field null.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

public class AppCategoryHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView tipsView;

    public AppCategoryHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        tipsView = (TextView) itemView.findViewById(com.exmidea.R.id.tips);
    }

}
