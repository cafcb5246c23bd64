package com.drarezo.sticker.model;

import java.util.HashMap;

/**
 * A sticker's names by locale (e.g. "zh_CN" -> name), as the server lists them and Room stores
 * them as JSON.
 */
public class StickerLocaleMap extends HashMap<String, String> {
}
