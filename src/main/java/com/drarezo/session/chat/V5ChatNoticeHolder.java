/*
 * RecyclerView row holder with a date and a text view, filled through ButterKnife when the holder
 * is built.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.wrap.R;

public class V5ChatNoticeHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.datetime)
    public TextView datetime;
    @BindView(butterknife.R.id.text)
    public TextView text;

    public V5ChatNoticeHolder(View itemView) {
        super(itemView);
        // Fills both fields via V5ChatNoticeHolder_ViewBinding, so itemView must contain both ids.
        ButterKnife.bind(this, itemView);
    }

}
