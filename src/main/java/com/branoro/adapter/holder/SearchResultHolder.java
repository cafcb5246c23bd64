package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

/** A list's header row with a title (e.g. the number of comments). */
public class SearchResultHolder extends RecyclerView.ViewHolder {
    public TextView tv_title;

    public SearchResultHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
    }
}
