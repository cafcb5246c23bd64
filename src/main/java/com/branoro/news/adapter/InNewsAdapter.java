package com.branoro.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NewsListResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the company news: title and publish date.
 */
public class InNewsAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity> {
    public final LayoutInflater inflater;

    public InNewsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<NewsListResult.NewsData.NewsEntity> getDatas() {
        return getData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);
        }
        NewsListResult.NewsData.NewsEntity item = getItem(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(item.getFdTitle());
        ((TextView) convertView.findViewById(R.id.news_time)).setText(item.getFdContentPublicTime() > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.getFdContentPublicTime())) : "");
        return convertView;
    }
}
