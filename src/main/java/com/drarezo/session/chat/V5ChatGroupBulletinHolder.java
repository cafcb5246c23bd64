/*
 * RecyclerView row holder whose date, text, sender and read state are shown in four text views.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.wrap.R;

public class V5ChatGroupBulletinHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.datetime)
    public TextView datetime;
    @BindView(butterknife.R.id.text)
    public TextView text;
    @BindView(com.branoro.connect.R.id.from)
    public TextView from;
    @BindView(com.branoro.connect.R.id.message_read_state)
    public TextView messageReadState;

    public V5ChatGroupBulletinHolder(View itemView) {
        super(itemView);
        // ButterKnife.bind creates V5ChatGroupBulletinHolder_ViewBinding, which fills the four
        // fields from itemView using the same ids as these annotations.
        ButterKnife.bind(this, itemView);
    }
}
