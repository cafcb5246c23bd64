package app.network.signal;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Shows an HTML text (the privacy and service agreement notes) with its links drawn in a colour.
 */
public final class TextColorHelper {

    private TextColorHelper() {
    }

    /**
     * Sets html on the view with every link coloured; when clickable, the links open on tap,
     * otherwise they stay plain coloured text.
     */
    public static void applyLinkText(TextView textView, String html, @ColorRes int colorRes, boolean clickable) {
        if (textView == null) {
            return;
        }
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
        SpannableString text = new SpannableString(spanned);
        int color = ContextCompat.getColor(textView.getContext(), colorRes);
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!clickable) {
                text.removeSpan(link);
            }
        }
        textView.setText(text);
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
