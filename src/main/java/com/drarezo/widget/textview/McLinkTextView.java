package com.drarezo.widget.textview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for chat text: web addresses, e-mail addresses and phone numbers in the text it is
 * given become links drawn in the link colour (setLinkColor), without the default underline.
 */
public class McLinkTextView extends AppCompatTextView {
    private int linkColor;
    /** When set, touches are left to the parent (the view neither follows links nor takes clicks). */
    private boolean needForceEventToParent;

    public McLinkTextView(Context context) {
        this(context, null);
    }

    public McLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkColor = getLinkTextColors() == null ? getCurrentTextColor() : getLinkTextColors().getDefaultColor();
    }

    public void setLinkColor(int color) {
        linkColor = color;
        setLinkTextColor(color);
        setText(getText());
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setNeedForceEventToParent(boolean needForceEventToParent) {
        this.needForceEventToParent = needForceEventToParent;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (needForceEventToParent) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            if (span instanceof ColoredUrlSpan) {
                continue;
            }
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ColoredUrlSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private class ColoredUrlSpan extends URLSpan {
        ColoredUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }
}
