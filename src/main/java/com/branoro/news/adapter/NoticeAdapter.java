package com.branoro.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NoticeResult;


/**
 * Rows of the notice list: subject and date.
 */
public class NoticeAdapter extends McBaseAdapter<NoticeResult> {
    public final LayoutInflater inflater;

    public NoticeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);
        }
        NoticeResult item = getItem(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(item.fdSubject);
        ((TextView) convertView.findViewById(R.id.news_time)).setText(item.fdCreateTime);
        return convertView;
    }
}
