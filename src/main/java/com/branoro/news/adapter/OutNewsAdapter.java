package com.branoro.news.adapter;

import android.content.Context;

/**
 * Rows of the industry news: the company news' rows.
 */
public class OutNewsAdapter extends InNewsAdapter {

    public OutNewsAdapter(Context context) {
        super(context);
    }
}
