package com.drarezo.sticker.model;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something the sticker panel draws: it opens its image bytes, names a render (cache) id, has an
 * order in its package and a text value; cancel() drops a running download.
 */
public interface StickerImageRender {

    InputStream getInputStream(Context context) throws IOException;

    void cancel();

    @NonNull
    String getRenderId();

    int getSeq();

    String value();
}
