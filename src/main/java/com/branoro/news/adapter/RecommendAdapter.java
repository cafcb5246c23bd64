package com.branoro.news.adapter;

import android.content.Context;

/**
 * Rows of the recommended news: the company news' rows.
 */
public class RecommendAdapter extends InNewsAdapter {

    public RecommendAdapter(Context context) {
        super(context);
    }
}
