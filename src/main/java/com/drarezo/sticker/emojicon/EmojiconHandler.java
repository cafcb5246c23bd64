package com.drarezo.sticker.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of text-coded emoticons ("[微笑]" -> drawable) and the code that turns those codes
 * in a text into image spans.
 */
public final class EmojiconHandler {

    /** Registered emoticons, in the order they were added (the panel's order). */
    static final List<Emoticon> EMOTICONS = new ArrayList<>();
    static final Map<String, QQFace> FACES = new HashMap<>();

    private EmojiconHandler() {
    }

    public static void addEmojicon(@NonNull String code, @DrawableRes int res, @NonNull String resName) {
        QQFace face = new QQFace(code, res, resName, EMOTICONS.size());
        EMOTICONS.add(face);
        FACES.put(code, face);
    }

    /** The registered emoticons as the panel shows them (a live, read-only view). */
    @NonNull
    public static List<Emoticon> getEmoticons() {
        return Collections.unmodifiableList(EMOTICONS);
    }

    /** The emoticon registered for a code such as "[微笑]", or null. */
    public static QQFace getFace(String code) {
        return FACES.get(code);
    }

    /**
     * Replaces each registered "[...]" code in the text by an image span of its drawable, sized
     * to emojiSize pixels; unknown codes stay as text. Spans set earlier by this method are
     * removed first, so calling it again after an edit gives the same result.
     */
    public static void addEmojis(@NonNull Context context, @NonNull Spannable text, int emojiSize) {
        for (EmojiconSpan old : text.getSpans(0, text.length(), EmojiconSpan.class)) {
            text.removeSpan(old);
        }
        int length = text.length();
        int i = 0;
        while (i < length) {
            if (text.charAt(i) == '[') {
                int close = indexOf(text, ']', i + 1, length);
                if (close > 0) {
                    QQFace face = FACES.get(text.subSequence(i, close + 1).toString());
                    if (face != null) {
                        Drawable drawable = ContextCompat.getDrawable(context, face.res());
                        if (drawable != null) {
                            drawable.setBounds(0, 0, emojiSize, emojiSize);
                            text.setSpan(new EmojiconSpan(drawable, face), i, close + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        i = close + 1;
                        continue;
                    }
                }
            }
            i++;
        }
    }

    private static int indexOf(CharSequence text, char c, int from, int to) {
        for (int i = from; i < to; i++) {
            char ch = text.charAt(i);
            if (ch == c) {
                return i;
            }
            if (ch == '[') {
                return -1;
            }
        }
        return -1;
    }

    /** The image span an emoticon code is shown with. */
    public static class EmojiconSpan extends ImageSpan {
        public final QQFace face;

        public EmojiconSpan(@NonNull Drawable drawable, @NonNull QQFace face) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
            this.face = face;
        }
    }

    /** A text-coded emoticon: its code ("[微笑]"), drawable and resource name. */
    public static class QQFace implements Emoticon {
        public final String code;
        public final int res;
        public final String resName;
        public final int seq;

        public QQFace(String code, int res, String resName, int seq) {
            this.code = code;
            this.res = res;
            this.resName = resName;
            this.seq = seq;
        }

        public String getResName() {
            return resName;
        }

        @Override
        public int res() {
            return res;
        }

        @Override
        public InputStream getInputStream(Context context) throws IOException {
            return context.getResources().openRawResource(res);
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public String getRenderId() {
            return resName;
        }

        @Override
        public int getSeq() {
            return seq;
        }

        @Override
        public String value() {
            return code;
        }
    }
}
