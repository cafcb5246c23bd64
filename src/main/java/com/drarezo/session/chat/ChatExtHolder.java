package com.drarezo.session.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

/** The label and icon views of one extension cell (chat_add_grid_item). */
class ChatExtHolder extends RecyclerView.ViewHolder {
    final TextView addItem;
    final ImageView icon;

    ChatExtHolder(View itemView) {
        super(itemView);
        addItem = itemView.findViewById(R.id.add_item);
        icon = itemView.findViewById(R.id.icon);
    }
}
