package com.drarezo.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/** Text helpers: strings by resource name, keyword highlighting, ellipsizing. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The string resource of that name in the app's package ("" when there is none). */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** The text with every occurrence of the keyword (ignoring case) in the colour. */
    public static CharSequence setKeywordColor(Context context, CharSequence text, String keyword, @ColorRes int color) {
        if (TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        String lower = text.toString().toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int c = ContextCompat.getColor(context, color);
        int from = 0;
        int index;
        while ((index = lower.indexOf(key, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(c), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + key.length();
        }
        return span;
    }

    /** Ellipsizes a text view at its end, keeping its spans. */
    public static void setTextViewSpannableEllipsizeEnd(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        CharSequence text = textView.getText();
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /** At most maxLength characters; a longer text is cut and ends with "…". */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 1)) + "…";
    }
}
