package com.drarezo.widget.pullrefresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;


/**
 * Define a simple callback to listen for requests to refresh.
 */
public interface OnRefreshListener extends com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    /**
     * The refresh layout passed in is never null, so no check is needed.
     */
    @Override
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
