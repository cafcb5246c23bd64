package com.drarezo.widget.badge;

import android.view.View;

/**
 * A number badge drawn on the corner of a target view.
 */
public interface Badge {
    Badge bindTarget(View target);

    /** 0 hides the badge, a negative number shows a plain dot. */
    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Where on the target the badge sits (Gravity flags). */
    Badge setBadgeGravity(int gravity);

    /** Lets the user drag the badge off to clear it. */
    Badge setDraggable(boolean draggable);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    /** Hides the badge (its number becomes 0). */
    void hide(boolean animate);

    interface OnDragStateChangedListener {
        int STATE_START = 1;
        int STATE_DRAGGING = 2;
        int STATE_DRAGGING_OUT_OF_RANGE = 3;
        int STATE_CANCELED = 4;
        int STATE_SUCCEED = 5;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
