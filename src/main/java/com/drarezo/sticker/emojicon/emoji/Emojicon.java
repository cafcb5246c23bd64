package com.drarezo.sticker.emojicon.emoji;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarezo.sticker.emojicon.Emoticon;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Unicode emoji of the panel: typed as its characters, shown with its drawable.
 */
public class Emojicon implements Emoticon {
    public final int icon;
    public final String emoji;

    public Emojicon(int icon, @NonNull String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int icon, int codePoint) {
        return new Emojicon(icon, new String(Character.toChars(codePoint)));
    }

    @Override
    public int res() {
        return icon;
    }

    @Override
    public InputStream getInputStream(Context context) throws IOException {
        return context.getResources().openRawResource(icon);
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public String getRenderId() {
        return emoji;
    }

    @Override
    public int getSeq() {
        return 0;
    }

    @Override
    public String value() {
        return emoji;
    }
}
