/*
 * Draws a small rounded text badge that marks a department group, and attaches it to the right
 * side of a TextView.
 */
package com.branoro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarezo.drawable.TextDrawable;
import com.drarezo.util.SizeUtils;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.connect.R;

public class DepartGroupMarkHelper {
    /**
     * Builds a new badge on each call: 18 dp tall, 12 sp text, no border, corner radius 5, with
     * its label and colors taken from resources.
     */
    public static Drawable getGroupMarkDrawable(Context context) {
        return TextDrawable.builder().beginConfig()
                .withBorder(0)
                .height(SizeUtils.dp2px(context, 18))
                .textColor(ContextCompat.getColor(context, R.color.p_contact_depart_group_mart_text))
                .fontSize(ScreenUtil.sp2px(context, 12f))
                .endConfig()
                .buildRoundRect(context.getString(R.string.p_contacts_depart_group_mark), ContextCompat.getColor(context, R.color.p_contact_depart_group_mart_bg), 5);
    }

    /**
     * Sets only the right drawable and clears any left, top or bottom ones, with 3 dp of padding.
     */
    public static void setDepartMark(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getGroupMarkDrawable(textView.getContext()), null);
        textView.setCompoundDrawablePadding(SizeUtils.dp2px(textView.getContext(), 3));
    }


    /**
     * With show false, all four compound drawables and the padding are removed, not just the
     * badge.
     */
    public static void setDepartMark(TextView textView, boolean show) {
        if (show) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getGroupMarkDrawable(textView.getContext()), null);
            textView.setCompoundDrawablePadding(SizeUtils.dp2px(textView.getContext(), 3));
        }else{
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textView.setCompoundDrawablePadding(0);
        }
    }
}
