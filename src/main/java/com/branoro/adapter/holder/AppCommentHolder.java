/*
 * Caches a comment row's time, comment and name text views so binding code can fill them without
 * repeated lookups. The IDs come from three R classes, and a missing one leaves its field null.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

public class AppCommentHolder extends RecyclerView.ViewHolder {

    public TextView timeView;
    public TextView commentView;
    public TextView nameView;

    public AppCommentHolder(View itemView) {
        super(itemView);
        timeView = (TextView) itemView.findViewById(R.id.time);
        commentView = (TextView) itemView.findViewById(com.branoro.connect.R.id.comment);
        nameView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name);
    }
}
