package com.drarezo.sticker.emojicon;

import androidx.annotation.DrawableRes;

import com.drarezo.sticker.model.StickerImageRender;

/**
 * An emoticon of the default panel: drawn from an app drawable, typed into text as its value().
 */
public interface Emoticon extends StickerImageRender {

    @DrawableRes
    int res();
}
