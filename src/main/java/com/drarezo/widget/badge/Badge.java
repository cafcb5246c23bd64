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

    /** Where on the target the badge sits (android.view.Gravity flags); end|top by default. */
    Badge setBadgeGravity(int gravity);
}
