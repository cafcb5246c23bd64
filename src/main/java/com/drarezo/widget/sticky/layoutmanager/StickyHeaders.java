package com.drarezo.widget.sticky.layoutmanager;

import android.view.View;

/** An adapter whose items at some positions are section headers that stick to the top of the list. */
public interface StickyHeaders {
    boolean isStickyHeader(int position);

    /** Lets the adapter adjust a header view while it is stuck at the top and restore it after. */
    interface ViewSetup {
        void setupStickyHeaderView(View stickyHeader);

        void teardownStickyHeaderView(View stickyHeader);
    }
}
