/*
 * Caches the views of a contact row: head image, title, subtitle, chat, phone and action controls,
 * and the container. All of them are looked up once in the constructor, and a missing ID leaves
 * its field null.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

public class ContactItemHolder extends RecyclerView.ViewHolder{
    /**
     * The layout to inflate for this holder. It is static and not final, so a reassignment changes
     * it for every reader.
     */
    public static int layoutId = R.layout.view_contact_list_item;

    public ImageView headImage;
    public TextView titleView;
    public TextView subtitleView;
    public View chatView;
    public View telView;
    public View actionView;
    public View containerView;


    public ContactItemHolder(View itemView) {
        super(itemView);
        headImage = itemView.findViewById(R.id.head_image);
        titleView = itemView.findViewById(R.id.contact_title);
        subtitleView = itemView.findViewById(R.id.contact_subtitle);
        chatView = itemView.findViewById(R.id.contact_chat);
        telView = itemView.findViewById(R.id.contact_tel);
        actionView = itemView.findViewById(R.id.contact_action);
        containerView = itemView.findViewById(com.exmidea.R.id.container);
    }
}
