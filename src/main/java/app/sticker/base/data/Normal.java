package app.sticker.base.data;

import com.drarezo.sticker.emojicon.EmojiconHandler;
import com.drarezo.sticker.emojicon.Emoticon;

import java.util.List;

/**
 * The default emoticon page: the emoticons StickerCore registered, in their order.
 */
public final class Normal {
    public static final List<Emoticon> DATA = EmojiconHandler.getEmoticons();

    private Normal() {
    }
}
