/*
 * Caches the views of one group-notice list row, so an adapter can bind notice data without
 * looking views up again. The constructor resolves every field once from the inflated row, and
 * callers then read and write the public fields directly.
 */
package com.drarezo.session.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

public class GroupNoticeHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public View contentView;
    public TextView noticeTimeText;
    public ImageView headImage;
    public TextView nameText;
    public TextView positionText;
    public TextView actionText;
    public TextView rejectText;
    public TextView acceptText;
    public TextView actionButton;
    public View operationView;


    /**
     * findViewById returns null for an id the inflated layout lacks. A row layout without the
     * operation view, for example, leaves operationView null, so binding code must check before
     * using it.
     */
    public GroupNoticeHolder(View view) {
        super(view);
        rootView = view;
        contentView = view.findViewById(R.id.item_content);
        noticeTimeText = view.findViewById(R.id.tv_notice_time);
        headImage = view.findViewById(R.id.img_notice_head);
        nameText = view.findViewById(R.id.tv_notice_name);
        positionText = view.findViewById(R.id.tv_notice_position);
        actionText = view.findViewById(R.id.tv_notice_action);
        rejectText = view.findViewById(R.id.tv_notice_reject);
        acceptText = view.findViewById(R.id.tv_notice_accept);
        actionButton = view.findViewById(R.id.tv_action);
        operationView = view.findViewById(R.id.view_operation);
    }


}
