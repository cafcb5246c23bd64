package com.drarezo.widget.pullrefresh;

import androidx.annotation.NonNull;

import h.o0.a.a.a.a.f_2;
import h.o0.a.a.a.d.g_2;

/**
 * Define a simple callback to listen for requests to refresh.
 */
public interface OnRefreshListener extends g_2 {

    /**
     * The refresh layout passed in is never null, so no check is needed.
     */
    @Override
    void onRefresh(@NonNull f_2 refreshLayout);
}
